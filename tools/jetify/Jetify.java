import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

import org.objectweb.asm.*;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * The build's own relocation tool (run by the JDK from source, ASM on the class path).
 *
 * The served support 28.0.0, arch 1.1.1 and data-binding AARs hold the code of androidx 1.0.0 under the old package
 * names. This tool moves their classes to the androidx names by per-artifact rules, rewrites the class names in
 * their res/ XML, unpacks the other AARs' classes as they are, pins the ids of a committed R.java in a public.xml,
 * and writes the aapt arguments that add the libraries' res as overlays.
 */
public class Jetify {

    /** One rule: a class, a package ("a.b.*") or a package tree ("a.b.**"), in internal (slash) form. */
    record Rule(String from, String to, int kind) { // kind 0 class, 1 package, 2 tree
        String apply(String name) {
            switch (kind) {
                case 0:
                    if (name.equals(from)) return to;
                    if (name.startsWith(from + "$")) return to + name.substring(from.length());
                    return null;
                case 1: {
                    int slash = name.lastIndexOf('/');
                    if (slash < 0 || !name.substring(0, slash).equals(from)) return null;
                    return to + name.substring(slash);
                }
                default:
                    if (!name.startsWith(from + "/")) return null;
                    return to + name.substring(from.length());
            }
        }

        int weight() { return kind == 0 ? 100000 : (kind == 1 ? 10000 : 0) + from.length(); }
    }

    record Dep(String group, String artifact, String type, String scope, Path file) {
        String key() { return group + ":" + artifact; }
    }

    static final Map<String, List<Rule>> rules = new LinkedHashMap<>();
    /** Artifacts of which only some classes (and their nested classes) are taken, over the relocated ones. */
    static final Map<String, List<String>> take = new HashMap<>();
    static final List<String> resOrder = new ArrayList<>();
    /** More packages to write an R class for ("r-package" lines): those that served androidx AARs refer to. */
    static final List<String> rPackages = new ArrayList<>();
    static final Map<String, String> map = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        readRules(Paths.get(opt.get("--rules")));
        List<Dep> deps = readDeps(Paths.get(opt.get("--deps")));
        Path classesOut = Paths.get(opt.get("--classes-out"));
        Path resOut = Paths.get(opt.get("--res-out"));
        Path testClassesOut = Paths.get(opt.get("--other-aars-out"));

        // 1. the classes of every artifact with rules, and the global map old name -> new name
        Map<Dep, Map<String, byte[]>> relocated = new LinkedHashMap<>();
        Map<String, String> owner = new HashMap<>();
        for (Dep d : deps) {
            if (!rules.containsKey(d.key())) continue;
            Map<String, byte[]> classes = readClasses(d);
            relocated.put(d, classes);
            for (String name : classes.keySet()) {
                String to = relocate(d.key(), name);
                if (to == null || to.equals(name)) continue;
                String before = owner.put(to, name);
                if (before != null && !before.equals(name))
                    throw new IllegalStateException("collision: " + before + " and " + name + " -> " + to);
                map.put(name, to);
            }
        }
        // 2. rewrite and write them; unpack the other AARs as they are
        int count = 0;
        for (Map.Entry<Dep, Map<String, byte[]>> e : relocated.entrySet()) {
            String key = e.getKey().key();
            for (Map.Entry<String, byte[]> c : e.getValue().entrySet()) {
                ClassReader reader = new ClassReader(c.getValue());
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper(key)), 0);
                String name = remapper(key).map(c.getKey());
                write(classesOut.resolve(name + ".class"), writer.toByteArray());
                count++;
            }
        }
        List<String> packages = new ArrayList<>();
        Map<String, Path> resDirs = new LinkedHashMap<>();
        for (Dep d : deps) {
            if (!d.type().equals("aar")) continue;
            try (ZipFile zip = new ZipFile(d.file().toFile())) {
                if (take.containsKey(d.key())) {
                    for (Map.Entry<String, byte[]> c : readClasses(d).entrySet()) {
                        if (take.get(d.key()).stream().noneMatch(t -> c.getKey().equals(t) || c.getKey().startsWith(t + "$"))) continue;
                        write(classesOut.resolve(c.getKey() + ".class"), c.getValue());
                        count++;
                    }
                    continue;
                }
                if (!rules.containsKey(d.key())) {
                    for (Map.Entry<String, byte[]> c : readClasses(d).entrySet()) {
                        write((d.scope().equals("test") ? testClassesOut : classesOut).resolve(c.getKey() + ".class"), c.getValue());
                        count++;
                    }
                    if (d.scope().equals("test")) continue;
                }
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                if (manifest != null) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text(zip, manifest));
                    if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                }
                Path dir = resOut.resolve(d.group() + "_" + d.artifact()).resolve("res");
                boolean any = false;
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    if (entry.isDirectory() || !entry.getName().startsWith("res/")) continue;
                    any = true;
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    if (entry.getName().endsWith(".xml"))
                        data = rewriteXml(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    write(dir.getParent().resolve(entry.getName()), data);
                }
                if (any) resDirs.put(d.artifact(), dir);
            }
        }
        System.out.println("jetify: " + count + " classes, " + map.size() + " relocated names, res of " + resDirs.keySet());

        // 3. pinned ids, and aapt's arguments: pinned res first, then the libraries' res in the rules' order
        Path pinned = Paths.get(opt.get("--pinned-res"));
        List<Path> allRes = new ArrayList<>();
        allRes.add(Paths.get(opt.get("--app-res")));
        allRes.addAll(resDirs.values());
        pin(Paths.get(opt.get("--pin-r")), allRes, pinned.resolve("values"));
        StringBuilder aapt = new StringBuilder("-S " + pinned);
        List<String> order = new ArrayList<>(resOrder);
        for (String a : resDirs.keySet()) if (!order.contains(a)) order.add(a);
        for (String a : order) if (resDirs.containsKey(a)) aapt.append(" -S ").append(resDirs.get(a));
        for (String p : rPackages) if (!packages.contains(p)) packages.add(p);
        aapt.append(" --extra-packages ").append(String.join(":", packages));
        write(Paths.get(opt.get("--aapt-args")), aapt.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void readRules(Path file) throws IOException {
        List<Rule> current = null;
        for (String raw : Files.readAllLines(file)) {
            String line = raw.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("order:")) {
                resOrder.addAll(Arrays.asList(line.substring(6).trim().split("\\s+")));
            } else if (line.startsWith("r-package ")) {
                rPackages.addAll(Arrays.asList(line.substring(10).trim().split("\\s+")));
            } else if (line.startsWith("take ")) {
                String[] p = line.substring(5).trim().split("\\s+");
                for (int i = 1; i < p.length; i++) take.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p[i].replace('.', '/'));
            } else if (line.startsWith("[")) {
                current = new ArrayList<>();
                for (String key : line.substring(1, line.length() - 1).trim().split("\\s+")) rules.put(key, current);
            } else {
                String[] p = line.split("\\s*->\\s*");
                String from = p[0], to = p[1];
                int kind = from.endsWith(".**") ? 2 : from.endsWith(".*") ? 1 : 0;
                String strip = kind == 2 ? ".**" : kind == 1 ? ".*" : "";
                current.add(new Rule(slash(from, strip), slash(to, strip), kind));
            }
        }
    }

    static String slash(String name, String suffix) {
        return name.substring(0, name.length() - suffix.length()).replace('.', '/');
    }

    /** The most specific rule of the artifact that matches, or null. */
    static String relocate(String key, String name) {
        if (isR(name)) return null;
        Rule best = null;
        for (Rule r : rules.getOrDefault(key, List.of()))
            if (r.apply(name) != null && (best == null || r.weight() > best.weight())) best = r;
        return best == null ? null : best.apply(name);
    }

    static boolean isR(String name) {
        return name.endsWith("/R") || name.matches(".*/R\\$[a-z]+");
    }

    static Remapper remapper(String key) {
        return new Remapper() {
            @Override
            public String map(String name) {
                String to = map.get(name);
                if (to != null) return to;
                return name.startsWith("android/support/") || name.startsWith("android/arch/") || name.startsWith("android/databinding/")
                        || name.startsWith("android/viewbinding/") ? Objects.requireNonNullElse(relocate(key, name), name) : name;
            }

            @Override
            public Object mapValue(Object value) {
                if (value instanceof String s && s.indexOf('.') > 0) {
                    String to = map.get(s.replace('.', '/'));
                    if (to != null) return to.replace('/', '.');
                }
                return super.mapValue(value);
            }
        };
    }

    static final Pattern TOKEN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_$]*)+");

    static String rewriteXml(String xml) {
        Matcher m = TOKEN.matcher(xml);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String to = map.get(m.group().replace('.', '/'));
            m.appendReplacement(out, Matcher.quoteReplacement(to == null ? m.group() : to.replace('/', '.')));
        }
        m.appendTail(out);
        return out.toString();
    }

    static List<Dep> readDeps(Path file) throws IOException {
        List<Dep> deps = new ArrayList<>();
        for (String raw : Files.readAllLines(file)) {
            String line = raw.replaceAll("\u001B\\[[;\\d]*m", "").replaceAll(" -- module.*", "").trim();
            String[] p = line.split(":");
            if (p.length < 6 || !line.contains("/")) continue;
            // group:artifact:type[:classifier]:version:scope:/path
            int pathStart = line.indexOf(":/");
            String[] head = line.substring(0, pathStart).split(":");
            deps.add(new Dep(head[0], head[1], head[2], head[head.length - 1], Paths.get(line.substring(pathStart + 1))));
        }
        return deps;
    }

    /** The classes of a jar, or of an AAR's classes.jar and libs/*.jar, by internal name. */
    static Map<String, byte[]> readClasses(Dep d) throws IOException {
        Map<String, byte[]> out = new TreeMap<>();
        if (d.type().equals("jar")) {
            try (InputStream in = Files.newInputStream(d.file())) { readJar(in, out); }
            return out;
        }
        try (ZipFile zip = new ZipFile(d.file().toFile())) {
            for (ZipEntry e : Collections.list(zip.entries()))
                if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar")))
                    readJar(zip.getInputStream(e), out);
        }
        return out;
    }

    static void readJar(InputStream in, Map<String, byte[]> out) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (n.endsWith(".class") && !n.startsWith("META-INF/") && !n.endsWith("module-info.class"))
                out.put(n.substring(0, n.length() - 6), zin.readAllBytes());
        }
    }

    static String text(ZipFile zip, ZipEntry e) throws IOException {
        return new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
    }

    static void write(Path file, byte[] data) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    /** public.xml + ids.xml for every entry of the committed R.java whose resource some res dir defines. */
    static void pin(Path rJava, List<Path> resDirs, Path out) throws IOException {
        Set<String> defined = new HashSet<>();
        Pattern valuesEntry = Pattern.compile("<(string-array|integer-array|string|color|drawable|dimen|bool|integer|array|plurals|style|attr|item)\\b([^>]*)>");
        Pattern attr = Pattern.compile("(name|type)=\"([^\"]+)\"");
        for (Path res : resDirs) {
            if (!Files.isDirectory(res)) continue;
            try (DirectoryStream<Path> types = Files.newDirectoryStream(res)) {
                for (Path dir : types) {
                    String type = dir.getFileName().toString().replaceAll("-.*", "");
                    try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
                        for (Path f : files) {
                            String n = f.getFileName().toString();
                            if (!type.equals("values")) {
                                defined.add(type + "/" + n.replaceAll("\\..*", ""));
                                continue;
                            }
                            Matcher m = valuesEntry.matcher(Files.readString(f));
                            while (m.find()) {
                                String t = m.group(1).endsWith("-array") ? "array" : m.group(1), name = null;
                                Matcher a = attr.matcher(m.group(2));
                                while (a.find()) if (a.group(1).equals("name")) name = a.group(2); else t = a.group(2);
                                if (name != null) defined.add(t + "/" + name.replace('.', '_'));
                            }
                        }
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Pattern cls = Pattern.compile("class (\\w+)\\s*\\{"), field = Pattern.compile("int (\\w+)\\s*=\\s*(-?\\d+|0x[0-9a-fA-F]+)\\s*;");
        String type = null;
        int skipped = 0;
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line);
            if (c.find() && !c.group(1).equals("R")) { type = c.group(1); continue; }
            Matcher f = field.matcher(line);
            if (type == null || !f.find()) continue;
            long id = f.group(2).startsWith("0x") ? Long.parseLong(f.group(2).substring(2), 16) : Long.parseLong(f.group(2));
            if (type.equals("id")) {
                ids.append("  <item type=\"id\" name=\"").append(f.group(1)).append("\"/>\n");
            } else if (!defined.contains(type + "/" + f.group(1))) {
                skipped++;
                continue;
            }
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, f.group(1), id));
        }
        write(out.resolve("public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        write(out.resolve("ids.xml"), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        if (skipped > 0) System.out.println("jetify: " + skipped + " pinned names have no resource yet and were not pinned");
    }
}
