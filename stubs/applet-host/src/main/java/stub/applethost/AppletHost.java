// Stand-in for the browser's applet container (a web browser's Java plug-in on Windows): shows one
// applet in a window with its codebase and parameters, gives it an AppletStub and AppletContext,
// and the environment the plug-in gives an applet; not any browser's or vendor's code.
package stub.applethost;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Shows one applet as a browser's Java plug-in would: a window (about 840×600; 770×450 for the
 * memory-map applet; {@code width}/{@code height} parameters as in the applet tag), the applet's
 * stub set before {@code init()}, the window shown before {@code init()} (the applets look up
 * their parent Frame), then {@code init()} and {@code start()} on the host's own applet thread,
 * not on the event thread (as the plug-in does: {@code init()} runs long, asks the server and may
 * show modal dialogs). Closing the window calls {@code stop()} and {@code destroy()}.
 *
 * <h2>Command line</h2>
 * <pre>
 * mvn -q -f stubs/applet-host/pom.xml exec:java -Dexec.args="&lt;applet class&gt; &lt;codebase URL&gt; [name=value ...]"
 * </pre>
 * e.g. {@code com.telbevo.ems.hasp.KeyInfoApplet http://127.0.0.1:8088/ems/ chash=ABC batch_code=37515}.
 * A codebase without a trailing {@code /} gets one. When this JVM lacks the environment variables
 * the applets need (see {@link AppletEnvironment}), {@link #main} prepares the folders (under
 * {@code -Dapplet.env}, else a new temporary folder) and runs itself again in a child JVM (same
 * java, this classpath (under exec:java that of exec:java's class loader), with
 * {@code java.library.path}, {@code hasp.keys}, {@code applet.env} and any other {@code hasp.*}
 * system properties, and {@code CommonProgramFiles} and {@code PATH} set), waits for it and exits
 * with its status. The key file is {@code -Dhasp.keys}, else {@code stubs/hasp-runtime/keys.xml}
 * found from the working directory upwards. The window's closing ends the program.
 * <p>
 * The page's script: once the applet has started, each line on standard input is one call of a
 * public method of the applet, its name followed by its arguments, each after a tab ({@link #script}),
 * e.g. {@code setMemory<TAB><segments>...</segments>} then {@code getMemory}; the host prints
 * {@code <method> returned: <value>} or {@code <method> threw: <exception>}.
 *
 * <h2>In-process use (tests)</h2>
 * {@link #start(String, String, Map)} (or {@link #launch} and {@link #awaitStarted}) shows an
 * applet in the calling JVM and returns this handle: {@link #applet()}, {@link #frame()},
 * {@link #shownDocuments()}, {@link #failure()}, {@link #close()}. It calls
 * {@link #prepareEnvironment()} first, which makes the folders under {@code -Dapplet.env} (default
 * {@code target/applet-env} in the working directory, which is the module folder under surefire)
 * and sets the system properties {@code java.library.path} (the {@code jre/bin} folder first) and
 * {@code hasp.keys} (if unset: the default key file). What the test JVM needs from outside:
 * <ul>
 * <li>a display: {@code Applet()} throws HeadlessException without one (run the build under
 * {@code xvfb-run -a});</li>
 * <li>environment variable {@code CommonProgramFiles=<applet.env>/CommonFiles};</li>
 * <li>environment variable {@code PATH=<applet.env>/cmd:<the PATH>} (the cmd.exe stand-in; the JVM
 * looks programs up on the PATH it started with, the file itself may come later);</li>
 * <li>system property {@code applet.env} naming the same folder (or the default above).</li>
 * </ul>
 * In a test module's pom (surefire forks the test JVM, so these reach it):
 * <pre>
 * &lt;plugin&gt;
 *   &lt;groupId&gt;org.apache.maven.plugins&lt;/groupId&gt;&lt;artifactId&gt;maven-surefire-plugin&lt;/artifactId&gt;
 *   &lt;configuration&gt;
 *     &lt;systemPropertyVariables&gt;&lt;applet.env&gt;${project.build.directory}/applet-env&lt;/applet.env&gt;&lt;/systemPropertyVariables&gt;
 *     &lt;environmentVariables&gt;
 *       &lt;CommonProgramFiles&gt;${project.build.directory}/applet-env/CommonFiles&lt;/CommonProgramFiles&gt;
 *       &lt;PATH&gt;${project.build.directory}/applet-env/cmd${path.separator}${env.PATH}&lt;/PATH&gt;
 *     &lt;/environmentVariables&gt;
 *   &lt;/configuration&gt;
 * &lt;/plugin&gt;
 * </pre>
 * Without them the host prints what is missing and goes on (the memory-map applet needs none).
 * The applets log into {@link #logFile()} ({@code ems_debug.log} in the {@code jre/bin} folder).
 */
@SuppressWarnings({"removal", "deprecation"})
public final class AppletHost implements AutoCloseable {

    /** Set in the child JVM {@link #main} starts, so that it never starts another. */
    static final String CHILD_PROPERTY = "applet.host.child";
    static final Dimension DEFAULT_SIZE = new Dimension(840, 600);
    static final Dimension MEMORY_MAP_SIZE = new Dimension(770, 450);

    private final String appletClass;
    private volatile Applet applet;
    private volatile Frame frame;
    private volatile boolean active;
    private volatile boolean closed;
    private volatile boolean exitOnClose;
    private final List<URL> documents = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
    private volatile Throwable failure;
    private final CountDownLatch started = new CountDownLatch(1);

    private AppletHost(String appletClass) {
        this.appletClass = appletClass;
    }

    // ---- command line --------------------------------------------------------------------

    /** {@code <applet class> <codebase URL> [name=value ...]}. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            usage(null);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                usage("not name=value: " + args[i]);
            }
            params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        if (!AppletEnvironment.environmentReady() && !Boolean.getBoolean(CHILD_PROPERTY)) {
            System.exit(relaunch(args));
        }
        AppletHost host = launch(args[0], args[1], params);
        host.exitOnClose = true;
        host.awaitStarted(null);
        // The window stays until it is closed; a failed init() leaves it empty, as in a browser.
        BufferedReader script = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = script.readLine()) != null; ) {
            if (!line.isEmpty()) {
                System.out.println(host.script(line));
            }
        }
    }

    private static void usage(String problem) {
        if (problem != null) {
            System.err.println("applet host: " + problem);
        }
        System.err.println("usage: AppletHost <applet class> <codebase URL> [name=value ...]");
        System.exit(2);
    }

    /** Prepares the folders and runs main again in a child JVM with the environment set. */
    private static int relaunch(String[] args) throws IOException, InterruptedException {
        String given = System.getProperty(AppletEnvironment.ENV_PROPERTY);
        Path root = given != null && !given.isBlank() ? Paths.get(given) : Files.createTempDirectory("applet-env");
        AppletEnvironment env = AppletEnvironment.prepare(root);
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-cp");
        cmd.add(String.join(File.pathSeparator, classpath()));
        cmd.add("-D" + AppletEnvironment.ENV_PROPERTY + "=" + env.root());
        cmd.add("-Djava.library.path=" + env.libraryPath(System.getProperty("java.library.path")));
        cmd.add("-D" + CHILD_PROPERTY + "=true");
        Path keys = AppletEnvironment.keysFile();
        if (keys != null) {
            cmd.add("-D" + AppletEnvironment.KEYS_PROPERTY + "=" + keys);
        } else {
            System.err.println("applet host: no key file (" + AppletEnvironment.DEFAULT_KEYS
                    + " not found from the working directory, -D" + AppletEnvironment.KEYS_PROPERTY + " not set): no key attached");
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("hasp.") && !name.equals(AppletEnvironment.KEYS_PROPERTY)) {
                cmd.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        cmd.add(AppletHost.class.getName());
        Collections.addAll(cmd, args);
        ProcessBuilder pb = new ProcessBuilder(cmd).inheritIO();
        Map<String, String> environment = pb.environment();
        environment.put("CommonProgramFiles", env.commonFiles().toString());
        String path = environment.get("PATH");
        environment.put("PATH", env.cmdDir() + (path == null || path.isEmpty() ? "" : File.pathSeparator + path));
        System.out.println("applet host: environment in " + env.root() + " (log " + env.logFile() + "), keys " + keys);
        Process child = pb.start();
        Thread killer = new Thread(child::destroy, "applet-host-child-killer");
        Runtime.getRuntime().addShutdownHook(killer);
        int status = child.waitFor();
        try {
            Runtime.getRuntime().removeShutdownHook(killer);
        } catch (IllegalStateException ignored) {
            // shutting down already
        }
        return status;
    }

    /**
     * This JVM's classpath: the URLs of the class loader that loaded this class when it is a
     * URLClassLoader (exec:java's), then java.class.path.
     */
    private static List<String> classpath() {
        Set<String> entries = new LinkedHashSet<>();
        ClassLoader loader = AppletHost.class.getClassLoader();
        if (loader instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                if ("file".equals(url.getProtocol())) {
                    try {
                        entries.add(Paths.get(url.toURI()).toString());
                    } catch (URISyntaxException | IllegalArgumentException e) {
                        entries.add(url.getPath());
                    }
                }
            }
        }
        for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!e.isEmpty()) {
                entries.add(e);
            }
        }
        return new ArrayList<>(entries);
    }

    // ---- in-process API ------------------------------------------------------------------

    /**
     * Prepares the folders under {@code -Dapplet.env} (default {@code target/applet-env} in the
     * working directory), sets java.library.path and hasp.keys in this JVM, prints what this
     * JVM's environment variables lack, and returns the root folder.
     */
    public static Path prepareEnvironment() {
        return environment().root();
    }

    /** The applets' log file ({@code ems_debug.log} in the jre/bin folder) of the prepared environment. */
    public static Path logFile() {
        return AppletEnvironment.prepare(AppletEnvironment.defaultRoot()).logFile();
    }

    /** The JRE bin folder the applets find through java.library.path, of the prepared environment. */
    public static Path jreBinDir() {
        return AppletEnvironment.prepare(AppletEnvironment.defaultRoot()).jreBin();
    }

    /** Problems already reported in this JVM (each is printed once). */
    private static final Set<String> REPORTED = Collections.synchronizedSet(new LinkedHashSet<>());

    private static AppletEnvironment environment() {
        AppletEnvironment env = AppletEnvironment.prepare(AppletEnvironment.defaultRoot());
        env.applySystemProperties();
        List<String> problems = new ArrayList<>(List.of(env.environmentProblems().split("\n")));
        if (System.getProperty(AppletEnvironment.KEYS_PROPERTY) == null) {
            problems.add("no key file (" + AppletEnvironment.DEFAULT_KEYS + " not found from the working directory, -D"
                    + AppletEnvironment.KEYS_PROPERTY + " not set): no key attached");
        }
        for (String line : problems) {
            if (!line.isEmpty() && REPORTED.add(line)) {
                System.err.println("applet host: " + line);
            }
        }
        return env;
    }

    /**
     * Shows an applet and runs its {@code init()} and {@code start()}, returning when both have
     * returned (or thrown: see {@link #failure()}).
     *
     * @param appletClass class name of an {@code java.applet.Applet}, loaded through the calling
     *                    thread's context class loader
     * @param codebase    the codebase URL (EMS root), e.g. {@code http://127.0.0.1:8088/ems/}
     * @param params      the applet parameters (names without regard to case; {@code width} and
     *                    {@code height} size the applet)
     */
    public static AppletHost start(String appletClass, String codebase, Map<String, String> params) throws Exception {
        AppletHost host = launch(appletClass, codebase, params);
        host.awaitStarted(null);
        return host;
    }

    /**
     * Shows an applet and starts its {@code init()} and {@code start()} on the host's applet
     * thread; returns at once (for an applet whose init() shows a modal dialog).
     */
    public static AppletHost launch(String appletClass, String codebase, Map<String, String> params) throws Exception {
        environment();
        javascriptProtocol();
        URL codeBase = codebaseUrl(codebase);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = AppletHost.class.getClassLoader();
        }
        Class<?> cls = Class.forName(appletClass, true, loader);
        if (!Applet.class.isAssignableFrom(cls)) {
            throw new IllegalArgumentException(appletClass + " is not a java.applet.Applet");
        }
        Map<String, String> p = new LinkedHashMap<>();
        if (params != null) {
            params.forEach((k, v) -> p.put(paramKey(k), v));
        }
        AppletHost host = new AppletHost(appletClass);
        Dimension size = size(appletClass, p);
        try {
            EventQueue.invokeAndWait(() -> host.show(cls, codeBase, p, size));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw (Error) cause;
        }
        Thread t = new Thread(host::runLifecycle, "applet-" + cls.getSimpleName());
        t.setDaemon(true);
        t.start();
        return host;
    }

    private static boolean javascriptProtocol;

    /**
     * Gives the {@code javascript} protocol a handler, once in this JVM, as the browser's plug-in
     * does: the applet's own {@code new URL("javascript:...")} works and {@code showDocument} gets
     * it; such a URL is run by the page, nothing opens it.
     */
    private static synchronized void javascriptProtocol() {
        if (!javascriptProtocol) {
            javascriptProtocol = true;
            URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    throw new IOException("the page runs " + u + ", nothing opens it");
                }
            });
        }
    }

    /**
     * One call of the page's script: the name of a public method of the applet, then its
     * arguments, each after a tab ({@code true}/{@code false} for a boolean parameter). Calls the
     * method of that name and parameter count on the event thread and returns
     * {@code <method> returned: <value>} or {@code <method> threw: <exception>}.
     */
    public String script(String line) throws InterruptedException {
        String[] words = line.split("\t", -1);
        String name = words[0];
        for (Method m : applet.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == words.length - 1) {
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    args[i] = m.getParameterTypes()[i] == boolean.class ? (Object) Boolean.valueOf(words[i + 1]) : words[i + 1];
                }
                FutureTask<Object> call = new FutureTask<>(() -> m.invoke(applet, args));
                EventQueue.invokeLater(call);
                try {
                    return name + " returned: " + call.get();
                } catch (ExecutionException e) {
                    Throwable t = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
                    return name + " threw: " + t;
                }
            }
        }
        return name + " threw: " + new NoSuchMethodException(name + " with " + (words.length - 1) + " arguments");
    }

    static String paramKey(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    static URL codebaseUrl(String codebase) throws MalformedURLException {
        URL url = new URL(codebase);
        if (!url.getPath().endsWith("/")) {
            url = new URL(url, url.getPath() + "/");
        }
        return url;
    }

    private static Dimension size(String appletClass, Map<String, String> params) {
        Dimension d = appletClass.endsWith(".MemoryMapApplet") ? new Dimension(MEMORY_MAP_SIZE) : new Dimension(DEFAULT_SIZE);
        try {
            if (params.get("width") != null) {
                d.width = Integer.parseInt(params.get("width").trim());
            }
            if (params.get("height") != null) {
                d.height = Integer.parseInt(params.get("height").trim());
            }
        } catch (NumberFormatException e) {
            System.err.println("applet host: width/height not a number, using " + d.width + "x" + d.height);
        }
        return d;
    }

    /** On the event thread: makes the applet, sets its stub, puts it in a shown Frame. */
    private void show(Class<?> cls, URL codeBase, Map<String, String> params, Dimension size) {
        Applet a;
        try {
            a = (Applet) cls.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("applet host: constructing " + cls.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("applet host: cannot construct " + cls.getName(), e);
        }
        a.setStub(new HostStub(this, codeBase, params));
        a.setPreferredSize(size);
        a.setSize(size);
        Frame f = new Frame(cls.getName() + " - " + codeBase);
        f.setLayout(new BorderLayout());
        f.add(a, BorderLayout.CENTER);
        f.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                new Thread(AppletHost.this::close, "applet-host-close").start();
            }
        });
        f.pack();
        f.setLocation(0, 0);
        applet = a;
        frame = f;
        f.setVisible(true);
    }

    /** On the applet thread: init(), lay out, start(). */
    private void runLifecycle() {
        try {
            try {
                applet.init();
            } catch (Throwable t) {
                fail("init()", t);
                return;
            }
            try {
                EventQueue.invokeAndWait(() -> {
                    applet.validate();
                    applet.repaint();
                });
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (InvocationTargetException e) {
                fail("laying out", e.getCause());
            }
            active = true;
            try {
                applet.start();
            } catch (Throwable t) {
                fail("start()", t);
            }
        } finally {
            started.countDown();
        }
    }

    private void fail(String what, Throwable t) {
        if (failure == null) {
            failure = t;
        }
        errors.add(t);
        System.err.println("applet host: " + what + " of " + appletClass + " threw:");
        t.printStackTrace();
    }

    /**
     * Waits until init() and start() have returned or thrown.
     *
     * @param timeout null to wait without a limit
     * @return false if the time ran out first
     */
    public boolean awaitStarted(Duration timeout) throws InterruptedException {
        if (timeout == null) {
            started.await();
            return true;
        }
        return started.await(timeout.toMillis(), TimeUnit.MILLISECONDS);
    }

    /** Stops and destroys the applet (as a browser leaving the page) and disposes of the window. */
    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        if (active) {
            active = false;
            try {
                applet.stop();
            } catch (Throwable t) {
                errors.add(t);
                System.err.println("applet host: stop() of " + appletClass + " threw:");
                t.printStackTrace();
            }
        }
        try {
            applet.destroy();
        } catch (Throwable t) {
            errors.add(t);
            System.err.println("applet host: destroy() of " + appletClass + " threw:");
            t.printStackTrace();
        }
        Frame f = frame;
        if (f != null) {
            EventQueue.invokeLater(f::dispose);
        }
        if (exitOnClose) {
            System.exit(0);
        }
    }

    void documentShown(URL url) {
        documents.add(url);
    }

    boolean isActive() {
        return active;
    }

    /** The applet. */
    public Applet applet() {
        return applet;
    }

    /** The window holding the applet. */
    public Frame frame() {
        return frame;
    }

    /** The URLs passed to AppletContext.showDocument so far, in order. */
    public List<URL> shownDocuments() {
        synchronized (documents) {
            return List.copyOf(documents);
        }
    }

    /** What init() or start() threw (the first), or null. */
    public Throwable failure() {
        return failure;
    }

    /** Everything init(), laying out, start(), stop() and destroy() threw, in order. */
    public List<Throwable> errors() {
        synchronized (errors) {
            return List.copyOf(errors);
        }
    }

    /** Whether init() and start() have returned (or thrown). */
    public boolean isStarted() {
        return started.getCount() == 0;
    }
}
