// Stand-in for the AppletStub and AppletContext a browser's Java plug-in gives an applet (the page
// the applet is on); not any browser's code.
package stub.applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The applet's stub and context. Parameters are looked up without regard to case, as in an HTML
 * applet tag. {@code showDocument} prints the URL (and the target) on standard output and records
 * it; {@code showStatus} prints the text. The document base is the codebase. The page holds this
 * one applet ({@code getApplet} finds it by its {@code name} parameter). Streams are kept in a map.
 */
@SuppressWarnings({"removal", "deprecation"})
final class HostStub implements AppletStub, AppletContext {

    private final AppletHost host;
    private final URL codeBase;
    /** Parameter names lower-cased. */
    private final Map<String, String> params;
    private final Map<String, InputStream> streams = new HashMap<>();

    HostStub(AppletHost host, URL codeBase, Map<String, String> params) {
        this.host = host;
        this.codeBase = codeBase;
        this.params = params;
    }

    // AppletStub

    @Override
    public boolean isActive() {
        return host.isActive();
    }

    @Override
    public URL getDocumentBase() {
        return codeBase;
    }

    @Override
    public URL getCodeBase() {
        return codeBase;
    }

    @Override
    public String getParameter(String name) {
        return name == null ? null : params.get(AppletHost.paramKey(name));
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    @Override
    public void appletResize(int width, int height) {
        EventQueue.invokeLater(() -> {
            Applet a = host.applet();
            a.setPreferredSize(new Dimension(width, height));
            a.setSize(width, height);
            if (host.frame() != null) {
                host.frame().pack();
            }
        });
    }

    // AppletContext

    @Override
    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    @Override
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    @Override
    public Applet getApplet(String name) {
        String own = params.get("name");
        return name != null && name.equals(own) ? host.applet() : null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(List.of(host.applet()));
    }

    @Override
    public void showDocument(URL url) {
        System.out.println("showDocument: " + url);
        host.documentShown(url);
    }

    @Override
    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " (target " + target + ")");
        host.documentShown(url);
    }

    @Override
    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    @Override
    public synchronized void setStream(String key, InputStream stream) {
        if (stream == null) {
            streams.remove(key);
        } else {
            streams.put(key, stream);
        }
    }

    @Override
    public synchronized InputStream getStream(String key) {
        return streams.get(key);
    }

    @Override
    public synchronized Iterator<String> getStreamKeys() {
        return List.copyOf(streams.keySet()).iterator();
    }
}
