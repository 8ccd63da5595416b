// Stand-in for jamlab's Polyval (not served by any registry here): only what this app calls.
package jamlab;

/**
 * Evaluates a fitted polynomial at each x.
 */
public class Polyval {

    private final double[] yout;

    public Polyval(double[] x, Polyfit fit) {
        double[] p = fit.getCoefficients();
        yout = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            for (int k = p.length - 1; k >= 0; k--) {
                yout[i] = yout[i] * x[i] + p[k];
            }
        }
    }

    public double[] getYout() {
        return yout;
    }
}
