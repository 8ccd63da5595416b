/*
 * Unpacks every AAR in the aar folder, in sorted file-name order, into its own folder under
 * unpacked, and copies its classes.jar and any jars under libs into the class folder. AARs whose
 * names start with neither androidx. nor com.google. go through the jetifier first. Only in main
 * mode are each library's res folder patched and collected, and its package gathered from the
 * manifest when its R.txt is non-empty. runAapt then builds R sources and the resource apk from
 * the app's res and the collected folders, and writes the test config that points at them.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by Maven before compiling (see pom.xml): Maven puts no AAR on a class path, so
 * this unpacks the AARs that copy-dependencies left in a folder, rewrites the old support-library
 * ones to androidx with the jetifier, puts their classes in the class folder, and for the main
 * AARs runs Debian's aapt over the app's and the libraries' res to make R and the resource apk
 * that Robolectric reads.
 *
 * Usage: PrepareAars main|test &lt;aar folder&gt; &lt;class folder&gt; &lt;basedir&gt;
 */
public class PrepareAars {

    /** src/main/java/androidx/cardview/R.java is the app's own, with its own numbers. */
    private static final Set<String> OWN_R_PACKAGES = Set.of("androidx.cardview");
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    private static final String APP_PACKAGE = "cz.zaldevex.spectrapen";

    public static void main(String[] args) throws Exception {
        // Any first argument other than main means test mode, which only copies classes and runs
        // neither patching nor aapt.
        boolean main = args[0].equals("main");
        Path aarFolder = Paths.get(args[1]);
        Path classes = Paths.get(args[2]);
        Path base = Paths.get(args[3]);
        Path unpacked = aarFolder.resolve("unpacked");
        Files.createDirectories(classes);

        List<Path> aars;
        try (Stream<Path> s = Files.list(aarFolder)) {
            // Sorting fixes the order, which decides which archive wins when two write the same
            // class file and the order of the -S folders passed to aapt.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<Path> resFolders = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (Path aar : aars) {
            // Only a trailing .aar is stripped, so the unpacked and jetified names keep every
            // other dot of the file name.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            if (!name.startsWith("androidx.") && !name.startsWith("com.google.")) {
                aar = jetify(aar, aarFolder.resolve("jetified").resolve(name + ".aar"));
            }
            unzip(aar, dir);
            // If classes.jar is missing, unzip returns without doing anything.
            unzip(dir.resolve("classes.jar"), classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path jar : (Iterable<Path>) s::iterator) unzip(jar, classes);
                }
            }
            Path res = dir.resolve("res");
            if (main && Files.isDirectory(res)) {
                patchResources(res);
                resFolders.add(res);
            }
            Path rTxt = dir.resolve("R.txt");
            // An empty or absent R.txt means the library gets no entry in packages, so aapt makes
            // no extra R class for it.
            if (main && Files.exists(rTxt) && Files.size(rTxt) > 0) {
                // readString throws if the manifest is absent, which stops the build.
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                // Only the first package attribute in the manifest text is used.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                // The app package is skipped because aapt already writes it as the custom package.
                if (m.find() && !OWN_R_PACKAGES.contains(m.group(1)) && !m.group(1).equals(APP_PACKAGE)) {
                    packages.add(m.group(1));
                }
            }
        }
        if (main) {
            runAapt(base, resFolders, packages);
        }
    }

    private static Path jetify(Path aar, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        // The output goes to the jetified folder, so the original AAR is left in place.
        processor.transform(Collections.singleton(new FileMapping(aar.toFile(), out.toFile())), false);
        // The jetifier writes nothing for an archive that it leaves as it is.
        return Files.exists(out) ? out : aar;
    }

    private static void runAapt(Path base, List<Path> resFolders, Set<String> packages) throws Exception {
        Path target = base.resolve("target");
        Path rSources = target.resolve("generated-sources/r");
        Files.createDirectories(rSources);
        // The first -S is the app's own res, and the library folders are appended after it.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK_RES,
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resFolders) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // Packages are joined with colons, so a set of a.b and c.d gives a.b:c.d, and aapt writes
        // an R class for each.
        cmd.addAll(List.of("-J", rSources.toString(), "--custom-package", APP_PACKAGE,
                "--extra-packages", String.join(":", packages),
                "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's messages to the build log, and waitFor blocks until aapt ends.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Absolute paths are written so the tests find the manifest and apk whatever their working
        // directory is.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** The textual changes that Debian's aapt 1, against framework-res of API 29, needs. */
    private static void patchResources(Path res) throws IOException {
        // The paths are collected before any write, so the files are not changed while the walk is
        // still running.
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path xml : xmls) {
            String text = Files.readString(xml, StandardCharsets.UTF_8);
            // The first step turns the android:lStar declaration into a local float attribute, so
            // aapt does not look it up in the framework. id tags become item tags of type id, and
            // android: attributes lose their format whether it comes after or before the name.
            String patched = text
                    .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
            // In layout folders, a reference such as @id/title becomes @+id/title, so aapt creates
            // any id that is not declared elsewhere.
            if (xml.getParent().getFileName().toString().startsWith("layout")) {
                patched = patched.replace("\"@id/", "\"@+id/");
            }
            // A file is rewritten only when its text changed, so untouched files keep their
            // timestamps.
            if (!patched.equals(text)) {
                Files.writeString(xml, patched, StandardCharsets.UTF_8);
            }
        }
    }

    private static void unzip(Path zip, Path into) throws IOException {
        // A missing archive is not an error here.
        if (!Files.exists(zip)) {
            return;
        }
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path lands outside the target folder are skipped, as is
                // everything under META-INF.
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // REPLACE_EXISTING lets a later archive overwrite a same-named entry and lets
                    // the step run again over old output.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
