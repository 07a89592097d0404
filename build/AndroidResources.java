// Build step run by exec-maven-plugin: unpacks the AARs that maven-dependency-plugin copied, puts their
// classes where javac (target/classes) and surefire (target/test-aar-classes) see them, and runs Debian's
// aapt over the app's and the AARs' resources to make R and the resource apk that Robolectric reads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path manifest = Paths.get(args[1]).toAbsolutePath();
        Path appRes = Paths.get(args[2]).toAbsolutePath();
        String framework = args[3];
        Path assets = target.resolve("aar-assets");
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", framework, "-S", appRes.toString()));
        Set<String> packages = new TreeSet<>();
        Set<String> mainAars = new HashSet<>();
        for (Path aar : list(target.resolve("aars"))) {
            mainAars.add(aar.getFileName().toString());
            Path res = unpack(aar, target.resolve("classes"), target.resolve("aar-res"), assets, packages);
            if (res != null) {
                command.add("-S");
                command.add(res.toString());
            }
        }
        for (Path aar : list(target.resolve("test-aars"))) {
            if (!mainAars.contains(aar.getFileName().toString())) {
                unpack(aar, target.resolve("test-aar-classes"), null, null, null);
            }
        }
        Files.createDirectories(assets);
        Path generated = Files.createDirectories(target.resolve("generated-sources/r"));
        Path apk = target.resolve("resources.ap_");
        command.addAll(List.of("-A", assets.toString(), "--extra-packages", String.join(":", packages),
                "-J", generated.toString(), "-F", apk.toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools"));
        Files.write(config.resolve("test_config.properties"), List.of(
                "android_merged_manifest=" + manifest,
                "android_resource_apk=" + apk,
                "android_custom_package=com.ixdavio.statussaver"));
    }

    private static List<Path> list(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, "*.aar")) {
            List<Path> aars = new ArrayList<>();
            stream.forEach(aars::add);
            Collections.sort(aars);
            return aars;
        }
    }

    // Returns the AAR's res folder when it has resources, after adding its package to packages.
    private static Path unpack(Path aar, Path classes, Path resRoot, Path assets, Set<String> packages) throws IOException {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path res = resRoot == null ? null : resRoot.resolve(name);
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String path = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry inner; (inner = jar.getNextEntry()) != null; ) {
                            if (!inner.isDirectory() && !inner.getName().startsWith("META-INF/MANIFEST")) {
                                copy(jar, classes.resolve(inner.getName()));
                            }
                        }
                    }
                } else if (res != null && path.startsWith("res/")) {
                    hasRes = true;
                    copy(zip.getInputStream(entry), res.resolve(path));
                } else if (assets != null && path.startsWith("assets/")) {
                    copy(zip.getInputStream(entry), assets.resolve(path.substring("assets/".length())));
                } else if (packages != null && path.equals("AndroidManifest.xml")) {
                    String text = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                    Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                    if (matcher.find()) {
                        packages.add(matcher.group(1));
                    }
                }
            }
        }
        return hasRes ? res.resolve("res") : null;
    }

    private static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
