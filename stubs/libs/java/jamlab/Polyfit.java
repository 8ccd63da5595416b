// Stand-in for jamlab's Polyfit (not served by any registry here): only what this app calls.
package jamlab;

import Jama.Matrix;

/**
 * Least-squares fit of a polynomial of the given order to the points (x, y). The coefficients are
 * kept in ascending order in a plain array, so a Polyfit survives Gson.
 */
public class Polyfit {

    private final double[] coefficients;

    public Polyfit(double[] x, double[] y, int order) {
        double[][] vandermonde = new double[x.length][order + 1];
        for (int i = 0; i < x.length; i++) {
            for (int k = 0; k <= order; k++) {
                vandermonde[i][k] = Math.pow(x[i], k);
            }
        }
        // Jama solves a system with more rows than columns by QR, in the least-squares sense.
        coefficients = new Matrix(vandermonde).solve(new Matrix(y, y.length)).getRowPackedCopy();
    }

    double[] getCoefficients() {
        return coefficients;
    }
}
