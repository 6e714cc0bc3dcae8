/*
 * Command-line entry point for Android project tooling. main loads a console log4j setup.
 * processArgsSafe then switches logging to a log file under the tool's data directory and turns
 * any exception into a help printout and exit status -1. processArgs parses the options, locates
 * the project, checks the API key from its manifest and runs the requested actions in a fixed
 * order. All logging goes through the static customLogger, which starts as a StdOutLogger and is
 * swapped for a log4j wrapper, and loading the class creates the data directory.
 */
package com.crashlytics.tools.android;

import com.crashlytics.api.RestfulWebApi;
import com.crashlytics.api.WebApi;
import com.crashlytics.tools.android.project.AndroidProject;
import com.crashlytics.tools.android.project.AndroidProjectStructure;
import com.crashlytics.tools.android.project.DefaultAndroidProject;
import com.crashlytics.tools.android.project.DeobsUploader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.log4j.PropertyConfigurator;

/**
 * Main entry point for the developer tools jar
 */
public class DeveloperTools {

    public static final String CRASHLYTICS_JAR = "crashlytics.jar";
    public static final String DEFAULT_PATH = ".";
    public static final String DEVELOPER_TOOLS_ROOT = "com.crashlytics.tools";

    /**
     * Worked out from system properties while the class initialises; the static block at the end
     * of the class then makes sure it exists as a directory, and the projects root below sits
     * inside it.
     */
    public static final File CRASHLYTICS_DATA_ROOT = getAppDataFolder();
    /**
     * Subdirectory for local data
     */
    public static final String LOCAL_DATA_SUBDIR = ".data";
    /**
     * Folder that processArgsSafe passes to configurel4jLogger, so the log file is placed here.
     */
    public static final File CRASHLYTICS_PROJECTS_ROOT = new File(CRASHLYTICS_DATA_ROOT, DEVELOPER_TOOLS_ROOT);
    protected static final String MANIFEST_API_KEY = "com.crashlytics.ApiKey";

    // command line field names
    public static final String OPT_GENERATE_RESOURCE_FILE = "generateResourceFile";
    public static final String OPT_CLEANUP_RESOURCE_FILE = "cleanupResourceFile";
    public static final String OPT_STORE_DEOBS = "storeDeobs";
    /**
     * The *_ARG constants name option arguments in help text; createOptions uses only the manifest
     * and resource ones and writes the others as string literals with the same value, so renaming
     * such a constant does not change the help output.
     */
    protected static final String OPT_STORE_DEOBS_ARG = "file";
    public static final String OPT_UPLOAD_DEOBS = "uploadDeobs";
    public static final String OPT_PATH = "projectPath";
    protected static final String OPT_PATH_ARG = "path";
    public static final String OPT_MANIFEST_PATH = "androidManifest";
    protected static final String OPT_MANIFEST_PATH_ARG = "androidManifestPath";
    public static final String OPT_VERBOSE = "verbose";
    public static final String OPT_OBFUSCATOR = "obfuscator";
    protected static final String OPT_OBFUSCATOR_ARG = "obfuscatorId";
    public static final String OPT_OBFUSCATOR_VERSION = "obVer";
    protected static final String OPT_OBFUSCATOR_VERSION_ARG = "obfuscatorVersion";
    public static final String OPT_QUIET = "quiet";
    public static final String OPT_RES_PATH = "androidRes";
    protected static final String OPT_RES_PATH_ARG = "androidResPath";

    protected static final String OPT_HELP = "help";

    /**
     * The default API key placeholder string
     */
    public static final String STRINGS_API_KEY = "@string/api_key";

    public static final String TEST_API_KEY = "testkey";

    /**
     * Stays null until setWebApi is called; processArgs does so first, so getWebApi returns null
     * before any arguments are processed unless another caller sets it.
     */
    private static WebApi sharedWebApi;

    /**
     * Sets the log file location, loads the file-appender configuration from the classpath and
     * returns the package-level log4j logger; an IOException while loading is reported on stderr
     * and the logger is still returned.
     */
    public static org.apache.log4j.Logger configurel4jLogger(File path) {
        // First set the log file's location with System.setProperties
        // then load the properties file
        // then configure the built in log4j Logger

        String logKey = "crashlytics.logger.home";

        // Set before configure because log4j substitutes system properties into configuration
        // values when it configures; for a path p the property holds the absolute path of the log
        // file inside p.
        System.setProperty(logKey, new File(path.getAbsolutePath(), "crashlytics.log").getAbsolutePath());

        Properties props = new Properties();
        try (InputStream configStream = DeveloperTools.class.getClassLoader().getResourceAsStream("log4j.fileappender.properties")) {
            props.load(configStream);
            PropertyConfigurator.configure(props);
        } catch (IOException e) {
            System.err.println("Logger properties could not be intialized.");
            e.printStackTrace(System.err);
        }

        return org.apache.log4j.Logger.getLogger("com.crashlytics");
    }

    /**
     * Initializes applications options.
     *
     * @return with defined options
     */
    protected static Options createOptions() {
        // A fresh Options set is built on every call, so processArgs and the error path in
        // processArgsSafe each parse or print help from their own copy.
        Options options = new Options();

        // The two-argument Option constructor gives a flag with a description and no argument, so
        // these options are only tested for presence.
        Option generateOption = new Option(OPT_GENERATE_RESOURCE_FILE, "Generate Crashlytics-required resources for the project.");
        Option clearOption = new Option(OPT_CLEANUP_RESOURCE_FILE, "Remove Crashlytics-generated resource files");

        // Deobs caching options
        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Store the specified deobfuscation file in preparation for upload.");
        // create consumes the settings collected by the static OptionBuilder calls just before it
        // and resets them, so each withArgName, hasArg, withDescription group must stay directly
        // in front of its own create call.
        Option storeDeobs = OptionBuilder.create(OPT_STORE_DEOBS);

        OptionBuilder.withArgName("obfuscatorId");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Optionally specify an obfuscator vendor identifier for use with " + OPT_STORE_DEOBS + ".");
        Option obfuscator = OptionBuilder.create(OPT_OBFUSCATOR);

        OptionBuilder.withArgName("obfuscatorVersion");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Optionally specify the obfuscator vendor software version for use with " + OPT_OBFUSCATOR + ".");
        Option obfuscatorVersion = OptionBuilder.create(OPT_OBFUSCATOR_VERSION);

        Option uploadDeobs = new Option(OPT_UPLOAD_DEOBS, "Attempt to upload deobfuscation file(s) to Crashlytics servers.");

        OptionBuilder.withArgName("path");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Path to Android project root");
        Option pathOpt = OptionBuilder.create(OPT_PATH);

        OptionBuilder.withArgName(OPT_MANIFEST_PATH_ARG);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Path to AndroidManifest.xml)");
        Option manifestOpt = OptionBuilder.create(OPT_MANIFEST_PATH);

        OptionBuilder.withArgName(OPT_RES_PATH_ARG);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Path to Android resources (res/ folder)");
        Option resOpt = OptionBuilder.create(OPT_RES_PATH);

        Option verboseOption = new Option(OPT_VERBOSE, "Verbose command line output");
        Option quietOption = new Option(OPT_QUIET, "Silent command line output");

        Option helpOption = new Option(OPT_HELP, "Display command help.");

        options.addOption(generateOption);
        options.addOption(clearOption);
        options.addOption(storeDeobs);
        options.addOption(obfuscator);
        options.addOption(obfuscatorVersion);
        options.addOption(uploadDeobs);
        options.addOption(pathOpt);
        options.addOption(manifestOpt);
        options.addOption(quietOption);
        options.addOption(resOpt);
        options.addOption(verboseOption);
        options.addOption(helpOption);

        return options;
    }

    /**
     * Renders the current thread's stack from index from onward, one tab-indented frame per line;
     * a from at or beyond the stack length yields an empty buffer.
     */
    private static StringBuffer currentStackAsString(int from) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuffer result = new StringBuffer();

        for (int i = from; i < stack.length; i++) {
            result.append("\t" + stack[i] + "\n");
        }

        return result;
    }

    /**
     * @return the Crashlytics data directory: the Caches directory on Mac, a hidden home directory elsewhere
     */
    private static File getAppDataFolder() {

        // Upper-casing makes the check below case-insensitive, so any os.name containing mac in
        // any letter case matches.
        final String OSNAME = System.getProperty("os.name").toUpperCase();
        final String appName = "com.crashlytics";

        String file;
        File home = new File(System.getProperty("user.home"));

        // Mac systems get a folder under Library/Caches in the home directory; every other system
        // gets a hidden folder directly in the home directory.
        if (OSNAME.contains("MAC"))
            file = "Library/Caches/" + appName;
        else
            file = ".crashlytics";

        return new File(home, file);
    }

    public static WebApi getWebApi() {
        return sharedWebApi;
    }

    /**
     * Accepts the two placeholder keys as they are; any other key must be exactly 40 characters of
     * lowercase hex, so null, a 39-character key or a 40-character key containing an uppercase A
     * are all rejected.
     */
    public static boolean isValidApiKeyFormat(String key) {
        if (key != null) {
            if (key.equals(TEST_API_KEY) || key.equals(STRINGS_API_KEY)) {
                DeveloperTools.logD("ApiKey is " + key);
                return true;
            } else if (key.length() == 40) {
                return HEX_PATTERN.matcher(key).matches();
            }
        }
        return false;
    }

    /**
     * Debug log messages.
     *
     * @param string to log.
     */
    public static void logD(String string) {
        customLogger.logD(string);
    }

    /**
     * Error log messages.
     *
     * @param string    to log.
     * @param throwable to log.
     */
    public static void logE(String string, Throwable throwable) {
        customLogger.logE(string, throwable);
    }

    /**
     * Info log messages.
     *
     * @param string to log.
     */
    public static void logI(String string) {
        customLogger.logI(string);
    }

    public static void logStackE(String start) {
        // On a JVM that reports every frame, skipping three drops getStackTrace,
        // currentStackAsString and this method, so the trace starts at the caller; no throwable is
        // passed on.
        DeveloperTools.logE(start + "\n" + currentStackAsString(3), null);
    }

    public static void logStackW(String start) {
        DeveloperTools.logW(start + "\n" + currentStackAsString(3), null);
    }

    /**
     * Warn log messages
     *
     * @param string    to log.
     * @param throwable to log.
     */
    public static void logW(String string, Throwable throwable) {
        customLogger.logW(string, throwable);
    }

    /**
     * Main
     *
     * @param args Args for main
     */
    public static void main(String[] args) {
        // Loads the console log4j configuration before anything logs; any failure here, including
        // a missing resource, is printed and the program continues.
        try (InputStream configStream = DeveloperTools.class.getClassLoader().getResourceAsStream("log4j.properties")) {
            Properties props = new Properties();
            props.load(configStream);
            PropertyConfigurator.configure(props);
        } catch (Exception e) {
            System.err.println("Logger properties could not be intialized, continuing with default logger.");
            e.printStackTrace(System.err);
        }
        processArgsSafe(args);
    }

    public static void processArgs(String args[]) throws Exception {

        // Installed before parsing so the upload step and other getWebApi callers find it;
        // setWebApi logs through the current customLogger, which, when called from
        // processArgsSafe, is already the log4j wrapper.
        setWebApi(new RestfulWebApi());

        // Initializes application options.
        Options options = createOptions();

        // Analyzes command line arguments.
        CommandLineParser parser = new GnuParser();
        // GnuParser throws a ParseException for an unknown option or a missing option argument,
        // and it propagates out of processArgs.
        CommandLine cmd = parser.parse(options, args);

        StringBuilder argStr = new StringBuilder();
        for (String arg : args) {
            argStr.append(arg + " ");
        }
        DeveloperTools.logD("Invoked Crashlytics Developer Tools with arguments: " + argStr.toString());

        // Help takes precedence: with help present no action runs, even if action options are also
        // given.
        if (cmd.hasOption(OPT_HELP)) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(DeveloperTools.class.getName().toString(), options);

        } else if (cmd.hasOption(OPT_GENERATE_RESOURCE_FILE)
                || cmd.hasOption(OPT_CLEANUP_RESOURCE_FILE)
                || cmd.hasOption(OPT_STORE_DEOBS)
                || cmd.hasOption(OPT_UPLOAD_DEOBS)
                ) {
            File rootDir, manifest, res;

            // Set the root directory.
            String rootDirString = cmd.getOptionValue(OPT_PATH,
                    DEFAULT_PATH);
            // A relative path is resolved against the process working directory, which is also
            // what the default "." means.
            rootDir = new File(rootDirString);

            // The manifest and res locations default to AndroidManifest.xml and res inside the
            // root, and each explicit option overrides one of them independently; for example
            // projectPath app without androidRes gives app/res.
            if (cmd.hasOption(OPT_MANIFEST_PATH)) {
                manifest = new File(cmd.getOptionValue(OPT_MANIFEST_PATH));
            } else {
                manifest = new File(rootDir, "AndroidManifest.xml");
            }

            if (cmd.hasOption(OPT_RES_PATH)) {
                res = new File(cmd.getOptionValue(OPT_RES_PATH));
            } else {
                res = new File(rootDir, "res");
            }

            AndroidProjectStructure structure = new AndroidProjectStructure(rootDir, manifest, res);

            AndroidProject project = new DefaultAndroidProject(structure);

            // The key is read before any action, so every action, including resource generation,
            // needs a valid key in the manifest.
            String apiKey = (String) project.getManifestData().getMetaData().get(MANIFEST_API_KEY);

            // A missing or badly formatted key stops processing here, before any project file is
            // changed or any upload starts.
            if (apiKey != null && isValidApiKeyFormat(apiKey)) {
                // Only a prefix of the key is logged
                DeveloperTools.logD("apiKey is " + apiKey.substring(0, Math.min(4, apiKey.length())) + "...");
            } else {
                throw new IllegalArgumentException(
                        "Invalid API key: " + apiKey
                                + ". Check the Crashlytics plugin to make sure that the application has been added successfully! Contact support@devtools.example for assistance."
                );
            }

            // Actions run in this fixed order whatever the argument order, so generation comes
            // before cleanup and storing comes before upload within one call.
            if (cmd.hasOption(OPT_GENERATE_RESOURCE_FILE)) {
                DeveloperTools.logI("Generating Crashlytics Resources");
                String currentBuildId = String.valueOf(project.updateBuildId());
                DeveloperTools.logD("Set build id to " + currentBuildId);
            }
            if (cmd.hasOption(OPT_CLEANUP_RESOURCE_FILE)) {
                DeveloperTools.logI("Cleaning Crashlytics Resources");
                project.removeBuildResource();
            }

            if (cmd.hasOption(OPT_STORE_DEOBS)) {
                DeveloperTools.logI("Caching deobfuscation file");
                File deobsFile = new File(cmd.getOptionValue(OPT_STORE_DEOBS));
                String obVendor = null;
                String obVer = null;

                if (cmd.hasOption(OPT_OBFUSCATOR) && cmd.hasOption(OPT_OBFUSCATOR_VERSION)) {
                    obVendor = cmd.getOptionValue(OPT_OBFUSCATOR);
                    obVer = cmd.getOptionValue(OPT_OBFUSCATOR_VERSION);
                } else {
                    throw new IllegalArgumentException(OPT_STORE_DEOBS + " requires " + OPT_OBFUSCATOR + " and " + OPT_OBFUSCATOR_VERSION);
                }
                DeveloperTools.logI("Saving deobfuscation file: " + deobsFile);
                project.storeDeobfuscationFile(deobsFile, obVendor, obVer);
            }

            if (cmd.hasOption(OPT_UPLOAD_DEOBS)) {
                DeveloperTools.logI("Uploading deobfuscation file");

                // With no cached files the uploader is created but never used, and the run ends
                // without a further message.
                boolean files = project.hasCachedDeobfuscationFiles();
                DeobsUploader uploader = new DeobsUploader(getWebApi());

                if (files) {
                    if (uploader.uploadDeobfuscationFiles(project, apiKey)) {
                        DeveloperTools.logI("Deobfuscation file(s) uploaded.");
                    } else {
                        // A failed upload is only a warning, so processArgs returns normally and
                        // the process does not exit with -1.
                        DeveloperTools.logW("Deobfuscation file upload FAILED - check network connectivity and try again", null);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("Required argument(s) missing.");
        }
    }

    public static void processArgsSafe(String args[]) {
        // The file logger is set up before any processing, so everything processArgs logs,
        // including errors, goes through the log4j wrapper.
        org.apache.log4j.Logger logger = configurel4jLogger(CRASHLYTICS_PROJECTS_ROOT);
        DeveloperTools.setLogger(new L4JWrappedLogger(logger));

        try {
            processArgs(args);
        } catch (Exception ex) {
            DeveloperTools.logE("Crashlytics Developer Tools error.", ex);
            HelpFormatter formatter = new HelpFormatter();
            Options options = createOptions();
            formatter.printHelp(DeveloperTools.class.getName().toString(), options);
            // Any exception from processArgs, checked or not, ends here with help printed and exit
            // status -1, which POSIX shells report as 255.
            System.exit(-1);
        }
    }

    public static void setLogger(Logger logger) {
        DeveloperTools.customLogger = logger;
    }

    public static void setWebApi(WebApi webApi) {

        // Any base URL other than the built-in production host is logged as a warning but still
        // installed.
        if (!"https://api.devtools.example".equals(webApi.getBaseApiUrl())) {
            DeveloperTools.logW("Crashlytics API host: " + webApi.getBaseApiUrl(), null);
        }

        DeveloperTools.sharedWebApi = webApi;
    }

    /**
     * Initialised in textual order before the static block runs, so logging works during class
     * setup and until setLogger replaces it.
     */
    private static Logger customLogger = new StdOutLogger();

    /**
     * Forwards each level to the matching log4j level; the methods are synchronized on the wrapper
     * instance.
     */
    public static class L4JWrappedLogger implements DeveloperTools.Logger {

        private final org.apache.log4j.Logger _logger;

        public L4JWrappedLogger(org.apache.log4j.Logger logger) {
            _logger = logger;
        }


        @Override
        public synchronized void logD(String msg) {
            _logger.debug(msg);
        }

        @Override
        public synchronized void logE(String msg, Throwable ex) {
            _logger.error(msg, ex);
        }

        @Override
        public synchronized void logI(String msg) {
            _logger.info(msg);
        }

        @Override
        public synchronized void logW(String msg, Throwable ex) {
            _logger.warn(msg, ex);
        }

    }

    /**
     * Sends each message to every wrapped logger in array order; with no loggers every call does
     * nothing.
     */
    public static class MultiLogger implements DeveloperTools.Logger {

        private final Logger[] _loggers;

        public MultiLogger(Logger... loggers) {
            _loggers = loggers;
        }

        @Override
        public synchronized void logD(String msg) {
            for (Logger logger : _loggers) {
                logger.logD(msg);
            }
        }

        @Override
        public synchronized void logE(String msg, Throwable ex) {
            for (Logger logger : _loggers) {
                logger.logE(msg, ex);
            }
        }

        @Override
        public synchronized void logI(String msg) {
            for (Logger logger : _loggers) {
                logger.logI(msg);
            }
        }

        @Override
        public synchronized void logW(String msg, Throwable ex) {
            for (Logger logger : _loggers) {
                logger.logW(msg, ex);
            }
        }
    }

    /**
     * Debug, info and warning text goes to stdout with a tag prefix, error text to stderr, and any
     * throwable is printed to stderr.
     */
    public static class StdOutLogger implements DeveloperTools.Logger {

        @Override
        public synchronized void logD(String msg) {
            System.out.println("[CLSLOG DEBUG] " + msg);
        }

        @Override
        public synchronized void logE(String msg, Throwable ex) {
            System.err.println("[CLSLOG ERR] " + msg);

            if (ex != null) {
                System.err.println(ex);
                ex.printStackTrace();
            }
        }

        @Override
        public synchronized void logI(String msg) {
            System.out.println("[CLSLOG INFO] " + msg);
        }

        @Override
        public synchronized void logW(String msg, Throwable ex) {
            System.out.println("[CLSLOG WARN] " + msg);

            if (ex != null) {
                System.err.println(ex);
                ex.printStackTrace();
            }
        }

    }

    /**
     * Sink for all DeveloperTools log calls; logE and logW may receive a null throwable, as
     * logStackE, logStackW and several callers pass null.
     */
    public static interface Logger {

        public void logD(String msg);

        public void logE(String msg, Throwable ex);

        public void logI(String msg);

        public void logW(String msg, Throwable ex);

    }

    /**
     * Lowercase hex digits only, at least one; isValidApiKeyFormat applies it after checking the
     * length is 40.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("[0-9a-f]+");

    static {
        // Runs after every static field above is set; an exception here fails class initialisation
        // with ExceptionInInitializerError, so no command can start when the data directory is a
        // plain file or cannot be made.
        if (CRASHLYTICS_DATA_ROOT.isFile()) {
            throw new RuntimeException("Crashlytics data directory at " + CRASHLYTICS_DATA_ROOT.getAbsolutePath() + " is not a directory");
        }

        // mkdir creates only the last path element, so the parent, such as Library/Caches on Mac,
        // must already exist.
        if (!CRASHLYTICS_DATA_ROOT.exists() && !CRASHLYTICS_DATA_ROOT.mkdir()) {
            throw new RuntimeException("Crashlytics data directory at " + CRASHLYTICS_DATA_ROOT.getAbsolutePath() + " could not be created.");
        }
    }

}
