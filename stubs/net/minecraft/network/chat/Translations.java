package net.minecraft.network.chat;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** Stand-in for Minecraft's language table: every namespace's assets/<namespace>/lang/en_us.json on the classpath, read once. */
final class Translations {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static Map<String, String> table;

    private Translations() {
    }

    /** The translated text of key (else fallback, else the key) with its %s / %n$s arguments filled in. */
    static String format(String key, String fallback, Object[] args) {
        String template = lookup(key);
        if (template == null) template = fallback != null ? fallback : key;
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(template);
        int last = 0;
        int next = 0;
        while (m.find()) {
            out.append(template, last, m.start());
            last = m.end();
            String conversion = m.group(2);
            if (conversion.equals("%")) {
                out.append('%');
                continue;
            }
            // A bad placeholder or a missing argument shows the text unfilled, as the game does.
            if (!conversion.equals("s")) return template;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return template;
            Object arg = args[index];
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        out.append(template.substring(last));
        return out.toString();
    }

    private static synchronized String lookup(String key) {
        if (table == null) table = load();
        return table.get(key);
    }

    private static Map<String, String> load() {
        // Only en_us is read, whatever language is chosen, unlike the Minecraft client, which
        // layers the selected language over en_us.
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Translations.class.getClassLoader();
        try {
            Set<String> namespaces = new TreeSet<>();
            for (URL root : Collections.list(loader.getResources("assets"))) namespaces.addAll(namespaces(root));
            Gson gson = new Gson();
            for (String ns : namespaces) {
                for (URL file : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    try (Reader r = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> entries = gson.fromJson(r, new TypeToken<Map<String, String>>() { }.getType());
                        // A key found in several files keeps the value read last (namespaces
                        // alphabetically, then classpath order), not the resource-pack order the
                        // client uses.
                        if (entries != null) map.putAll(entries);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the language files", e);
        }
        return map;
    }

    /** The folder names under an assets/ folder, in a directory or in a jar. */
    private static Set<String> namespaces(URL root) throws Exception {
        Set<String> names = new TreeSet<>();
        if (root.getProtocol().equals("file")) {
            try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                dirs.filter(Files::isDirectory).forEach(d -> names.add(d.getFileName().toString()));
            }
        } else if (root.getProtocol().equals("jar")) {
            JarURLConnection conn = (JarURLConnection) root.openConnection();
            conn.getJarFile().stream().map(e -> e.getName()).filter(n -> n.startsWith("assets/")).forEach(n -> {
                int slash = n.indexOf('/', "assets/".length());
                if (slash > 0) names.add(n.substring("assets/".length(), slash));
            });
        }
        return names;
    }
}
