// Build helper for a Maven (no Gradle, no Android SDK) Android library with Robolectric tests.
// Run by exec-maven-plugin with `java build/AndroidPrep.java key=value ...` (Java 11+ single-file launch).
// 0. copies the source tree less the files and folders that excluded.txt lists (the first-commit files that
//    don't compile yet) into the folder that Maven compiles,
// 1. puts the classes.jar (and libs/*.jar) of every unpacked AAR into a classes directory,
// 2. copies each AAR's res/ with fixes that Debian's aapt (v1, Android 10) needs,
// 3. runs aapt over the library's own res/ (and assets/) plus all AAR res/ -> R.java for the library package,
//    a resources .ap_ for Robolectric and R.txt,
// 4. writes R.java for every AAR package from its R.txt with the final ids (as the Android Gradle plugin does),
// 5. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
    Path aars = Paths.get(opt.get("aars"));
    Path work = Paths.get(opt.get("work"));
    Path gen = Paths.get(opt.get("gen"));
    Files.createDirectories(work); Files.createDirectories(gen);
    if (opt.containsKey("src")) copySources(Paths.get(opt.get("src")), Paths.get(opt.get("excluded")), Paths.get(opt.get("included")));
    // 0. the .aar files (copied there by maven-dependency-plugin: it has no unarchiver for .aar) -> work/aar/<name>/
    List<Path> libs = explode(aars, work.resolve("aar"));
    // 1. classes
    unpackClasses(libs, Paths.get(opt.get("classesOut")));
    if (opt.containsKey("testAars")) unpackClasses(explode(Paths.get(opt.get("testAars")), work.resolve("test-aar")), Paths.get(opt.get("testClassesOut")));
    // framework resources for aapt -I: AndroidManifest.xml + resources.arsc of an android-all jar, stored uncompressed
    Path fw = work.resolve("framework.apk");
    if (!Files.exists(fw)) makeFrameworkApk(Paths.get(opt.get("framework")), fw);
    // 2. resources
    Path resWork = work.resolve("res");
    deleteTree(resWork);
    Map<String, String> macros = new HashMap<>();
    for (Path l : libs) collectMacros(l.resolve("res"), macros);
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "--non-constant-id", "-M", opt.get("manifest"), "-I", fw.toString()));
    Path appRes = Paths.get(opt.get("res"));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    // the library's assets (beside its res/) go into the resources .ap_, where Robolectric's AssetManager finds them
    Path assets = appRes.resolveSibling("assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    for (Path l : order(libs)) {
      Path r = l.resolve("res");
      if (!Files.isDirectory(r) || !hasFiles(r)) continue;
      Path dst = resWork.resolve(l.getFileName().toString());
      copyRes(r, dst, macros);
      cmd.add("-S"); cmd.add(dst.toString());
    }
    Path apk = work.resolve("resources.ap_");
    Path appGen = work.resolve("gen");
    deleteTree(appGen); Files.createDirectories(appGen);
    cmd.addAll(List.of("-J", appGen.toString(), "--output-text-symbols", work.toString(), "-F", apk.toString()));
    run(cmd);
    // 3. R.java: the library's own (from aapt) and one per AAR package (from the AAR's R.txt, ids from the merged R.txt)
    copyTree(appGen, gen);
    Map<String, String> ids = readSymbols(work.resolve("R.txt"));
    String appPkg = manifestPackage(Paths.get(opt.get("manifest")));
    Set<String> done = new HashSet<>(Set.of(appPkg));
    for (Path l : libs) {
      Path rtxt = l.resolve("R.txt");
      if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
      String pkg = manifestPackage(l.resolve("AndroidManifest.xml"));
      if (pkg == null || !done.add(pkg)) continue;
      writeLibR(pkg, rtxt, ids, gen);
    }
    // 4. Robolectric build-system API properties
    if (opt.containsKey("testConfig")) {
      Path tc = Paths.get(opt.get("testConfig"));
      Files.createDirectories(tc.getParent());
      String s = "android_merged_manifest=" + Paths.get(opt.get("manifest")).toAbsolutePath() + "\n"
          + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
          + "android_custom_package=" + appPkg + "\n";
      Files.writeString(tc, s);
    }
  }

  // excluded.txt: one path relative to the source root a line (a file, or a folder with all below it); # comments
  static void copySources(Path src, Path excludedList, Path out) throws IOException {
    List<String> ex = new ArrayList<>();
    for (String l : Files.readAllLines(excludedList)) {
      l = l.replaceAll("#.*", "").trim();
      if (!l.isEmpty()) ex.add(l.endsWith("/") ? l.substring(0, l.length() - 1) : l);
    }
    deleteTree(out);
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        String rel = src.relativize(p).toString().replace(File.separatorChar, '/');
        if (ex.stream().anyMatch(e -> rel.equals(e) || rel.startsWith(e + "/"))) continue;
        Path t = out.resolve(rel);
        Files.createDirectories(t.getParent());
        Files.copy(p, t, StandardCopyOption.COPY_ATTRIBUTES);
      }
    }
  }

  static List<Path> explode(Path aarDir, Path outDir) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.isDirectory(aarDir)) return out;
    List<Path> aarFiles;
    try (Stream<Path> s = Files.list(aarDir)) { aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    for (Path a : aarFiles) {
      String n = a.getFileName().toString();
      Path d = outDir.resolve(n.substring(0, n.length() - 4));
      if (!Files.exists(d.resolve("AndroidManifest.xml"))) unzipAll(a, d);
      out.add(d);
    }
    return out;
  }

  static void unzipAll(Path zip, Path out) throws IOException {
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        Path t = out.resolve(e.getName()).normalize();
        if (e.isDirectory() || !t.startsWith(out)) continue;
        Files.createDirectories(t.getParent());
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static List<Path> listDirs(Path p) throws IOException {
    if (!Files.isDirectory(p)) return List.of();
    try (Stream<Path> s = Files.list(p)) { return s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
  }

  static boolean hasFiles(Path p) throws IOException {
    try (Stream<Path> s = Files.walk(p)) { return s.anyMatch(Files::isRegularFile); }
  }

  // aapt v1 gives the first -S directory precedence: put libraries that others depend on last
  // (approximated by the size of their R.txt, which for AARs includes their dependencies' symbols).
  static List<Path> order(List<Path> libs) throws IOException {
    Map<Path, Long> size = new HashMap<>();
    for (Path l : libs) { Path r = l.resolve("R.txt"); size.put(l, Files.exists(r) ? Files.size(r) : 0L); }
    List<Path> o = new ArrayList<>(libs);
    o.sort(Comparator.comparing((Path l) -> -size.get(l)).thenComparing(Path::toString));
    return o;
  }

  static void unpackClasses(List<Path> libs, Path out) throws IOException {
    // unpacked once per clean build (a stamp file lists the AARs done)
    Path stamp = out.resolve(".aar-classes");
    String names = libs.stream().map(l -> l.getFileName().toString()).collect(Collectors.joining("\n"));
    if (Files.exists(stamp) && Files.readString(stamp).equals(names)) return;
    for (Path l : libs) {
      List<Path> jars = new ArrayList<>();
      if (Files.exists(l.resolve("classes.jar"))) jars.add(l.resolve("classes.jar"));
      if (Files.isDirectory(l.resolve("libs"))) try (Stream<Path> s = Files.list(l.resolve("libs"))) {
        s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
      for (Path j : jars) unzip(j, out);
    }
    Files.createDirectories(out);
    Files.writeString(stamp, names);
  }

  static void unzip(Path zip, Path out) throws IOException {
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") && !n.endsWith(".kotlin_module")) continue;
        Path t = out.resolve(n).normalize();
        if (!t.startsWith(out)) continue;
        Files.createDirectories(t.getParent());
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void makeFrameworkApk(Path src, Path dst) throws IOException {
    Files.createDirectories(dst.getParent());
    Path tmp = dst.resolveSibling(dst.getFileName() + ".tmp");
    // src: an android-all jar, or a directory holding its AndroidManifest.xml and resources.arsc
    try (ZipFile in = Files.isDirectory(src) ? null : new ZipFile(src.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
      for (String n : List.of("AndroidManifest.xml", "resources.arsc")) {
        byte[] b;
        if (in == null) b = Files.readAllBytes(src.resolve(n));
        else {
          ZipEntry e = in.getEntry(n);
          if (e == null) throw new IOException(n + " not in " + src);
          b = in.getInputStream(e).readAllBytes();
        }
        ZipEntry o = new ZipEntry(n);
        o.setMethod(ZipEntry.STORED); o.setSize(b.length); o.setCompressedSize(b.length);
        CRC32 c = new CRC32(); c.update(b); o.setCrc(c.getValue());
        out.putNextEntry(o); out.write(b); out.closeEntry();
      }
    }
    Files.move(tmp, dst, StandardCopyOption.REPLACE_EXISTING);
  }

  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

  static void collectMacros(Path res, Map<String, String> macros) throws IOException {
    if (!Files.isDirectory(res)) return;
    try (Stream<Path> s = Files.walk(res)) {
      for (Path p : s.filter(p -> p.toString().endsWith(".xml") && p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
        Matcher m = MACRO.matcher(Files.readString(p));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    }
  }

  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
  static final Pattern ID_TAG2 = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>");
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
  static final Pattern ATTR_TAG = Pattern.compile("<attr\\s[^>]*>");
  static final Pattern FORMAT = Pattern.compile("\\sformat=\"[^\"]*\"");

  static void copyRes(Path src, Path dst, Map<String, String> macros) throws IOException {
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = dst.resolve(src.relativize(p).toString());
        Files.createDirectories(t.getParent());
        if (!p.toString().endsWith(".xml")) { Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING); continue; }
        String x = Files.readString(p), y = x;
        if (y.contains("@macro/")) y = replaceMacros(y, macros);
        if (p.getParent().getFileName().toString().startsWith("values")) {
          y = MACRO.matcher(y).replaceAll("");
          y = ID_TAG.matcher(y).replaceAll("<item type=\"id\" name=\"$1\"/>");
          y = ID_TAG2.matcher(y).replaceAll("<item type=\"id\" name=\"$1\"/>");
          // aapt v1 rejects a format on an android: attribute that a library re-declares in a declare-styleable
          // aapt v1 takes a percentage in a dimen only as an item with format fraction
          y = FRACTION_DIMEN.matcher(y).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
          Matcher m = ATTR_TAG.matcher(y);
          StringBuilder sb = new StringBuilder();
          while (m.find()) {
            String tag = m.group();
            if (tag.contains("name=\"android:")) tag = FORMAT.matcher(tag).replaceAll("");
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
          }
          m.appendTail(sb); y = sb.toString();
        } else {
          // aapt v1 wants an id created (@+id) before a plain @id reference to it in the same file
          y = y.replace("=\"@id/", "=\"@+id/");
        }
        Files.writeString(t, y);
      }
    }
  }

  static String replaceMacros(String s, Map<String, String> macros) {
    for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
      Matcher m = MACRO_REF.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
      m.appendTail(sb); s = sb.toString();
    }
    return s;
  }

  static void run(List<String> cmd) throws IOException, InterruptedException {
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) throw new IOException("failed (" + rc + "): " + String.join(" ", cmd));
  }

  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  // R.txt lines: "int attr foo 0x7f010000", "int[] styleable Foo { 0x7f010000, 0x0101 }", "int styleable Foo_bar 0"
  static Map<String, String> readSymbols(Path rtxt) throws IOException {
    Map<String, String> m = new HashMap<>();
    for (String line : Files.readAllLines(rtxt)) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) m.put(f[1] + " " + f[2], f[0] + " " + f[3]);
    }
    return m;
  }

  static void writeLibR(String pkg, Path rtxt, Map<String, String> ids, Path gen) throws IOException {
    Map<String, List<String>> byType = new TreeMap<>();
    int missing = 0;
    for (String line : Files.readAllLines(rtxt)) {
      String[] f = line.split(" ", 4);
      if (f.length < 4) continue;
      String v = ids.get(f[1] + " " + f[2]);
      if (v == null) { missing++; continue; }
      String[] tv = v.split(" ", 2);
      String value = tv[0].equals("int[]") ? "{ " + tv[1].replaceAll("[{}]", "").trim() + " }" : tv[1];
      if (tv[0].equals("int[]") && value.equals("{  }")) value = "{}";
      byType.computeIfAbsent(f[1], k -> new ArrayList<>()).add("    public static " + tv[0] + " " + f[2] + " = " + value + ";");
    }
    StringBuilder sb = new StringBuilder("/* generated by build/AndroidPrep.java from R.txt */\npackage " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, List<String>> e : byType.entrySet()) {
      sb.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey()).append("() {}\n");
      for (String l : e.getValue()) sb.append(l).append('\n');
      sb.append("  }\n");
    }
    sb.append("}\n");
    Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb.toString());
    if (missing > 0) System.out.println("AndroidPrep: " + pkg + ": " + missing + " symbols of R.txt not in the merged resources (left out)");
  }

  static void copyTree(Path src, Path dst) throws IOException {
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = dst.resolve(src.relativize(p).toString());
        Files.createDirectories(t.getParent());
        Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }
}
