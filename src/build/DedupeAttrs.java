/*
 * Removes repeated attr definitions across Android resource folders during a build. main walks the
 * folders in the order given, scans the XML files of each values* subfolder, and passes each file
 * to dedupe with the set of names that earlier folders already define. The names one folder
 * defines are gathered in a separate set and merged only after the whole folder is done, so two
 * files in the same folder never count as copies of each other. A file is rewritten only when one
 * of its elements changed.
 */
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * aapt v1 refuses an attr with enum or flag values that two res folders define, even when both are the same
 * (support 28 and AndroidX both define some). Keeps the first definition in the order of the folders given and
 * turns each later one into a bare reference inside a declare-styleable, or drops it at top level.
 * The first folder (the app's res) is never written.
 */
public class DedupeAttrs {
    public static void main(String[] args) throws Exception {
        Set<String> defined = new HashSet<>();
        // i > 0 makes every folder after args[0] writable. listFiles returns null for a missing or
        // unreadable folder, which is then skipped.
        for (int i = 0; i < args.length; i++) {
            Set<String> here = new HashSet<>();
            File[] folders = new File(args[i]).listFiles((d, n) -> n.startsWith("values"));
            if (folders == null) continue;
            for (File folder : folders) {
                File[] files = folder.listFiles((d, n) -> n.endsWith(".xml"));
                if (files == null) continue;
                for (File file : files) dedupe(file, defined, here, i > 0);
            }
            defined.addAll(here);
        }
    }

    private static void dedupe(File file, Set<String> defined, Set<String> here, boolean writable) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        NodeList attrs = doc.getElementsByTagName("attr");
        boolean changed = false;
        // getElementsByTagName returns a live NodeList. Walking it from the end means removing or
        // replacing the element at k leaves the indices still to visit unchanged.
        for (int k = attrs.getLength() - 1; k >= 0; k--) {
            Element attr = (Element) attrs.item(k);
            String name = attr.getAttribute("name");
            // An element counts as a definition only if it has a format attribute or enum or flag
            // children. Bare references and android: attrs are passed over.
            if (name.startsWith("android:") || !isDefinition(attr)) continue;
            // A name found in the first folder, or not yet defined by an earlier folder, is
            // recorded and left as it is.
            if (!writable || !defined.contains(name)) {
                here.add(name);
                continue;
            }
            Node parent = attr.getParentNode();
            if ("declare-styleable".equals(parent.getNodeName())) {
                Element bare = doc.createElement("attr");
                bare.setAttribute("name", name);
                parent.replaceChild(bare, attr);
            } else {
                parent.removeChild(attr);
            }
            changed = true;
        }
        if (changed) {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
        }
    }

    private static boolean isDefinition(Element attr) {
        return attr.hasAttribute("format") || attr.getElementsByTagName("enum").getLength() > 0
                || attr.getElementsByTagName("flag").getLength() > 0;
    }
}
