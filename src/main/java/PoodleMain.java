/*
 * Switches the SSLv3 protocol and MD5 algorithm settings of an installation on or off, or reports
 * their state, when run from a directory named "service". main checks the working directory,
 * readInput turns the flags into static booleans, and init verifies the target files, creates the
 * scripts and security working directories and extracts helper files from the jar. Enabling first
 * saves each target as a ".preserved" copy and reads its current setting. It then rewrites
 * server.xml by running an extracted Jython script through wsadmin, copies extracted launch
 * scripts over the ep_* files, and stages a two-step text edit of java.security. Disabling copies
 * those backups back. All state lives in static fields, so the methods depend on the order in
 * which main calls them.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * PoodleMain.java 
 *
 * Utility to enable/disable the SSLv3 protocol and MD5 algorithm
 */
public class PoodleMain {
    //------------------------------------------------------------------------
    // class constants
    //------------------------------------------------------------------------
    private static final String version          = "v1.1";
    /**
     * File names that are joined with the directory constants below. The wsadmin and ep_* names
     * get fileExt appended when a path is built.
     */
    private static final String wsAdminFile      = "wsadmin";
    private static final String serverXmlFile    = "server.xml";
    private static final String preservedExt     = ".preserved";
    private static final String epDsNapiFile     = "ep_ds_napi";
    private static final String epPmNapiFile     = "ep_pm_napi";
    private static final String disableLegacyFile= "disableLegacy.py";
    private static final String readJVMArgsFile  = "readJVMArgs.py";
    private static final String jarName          = "legacy_protocol_511.jar";
    private static final String javaSecFilename  = "java.security";
    private static final String md5PropertiesFile= "md5.properties";
    /**
     * Starts as ".sh"; getPlatformName switches it to ".bat" on Windows. Every path that appends
     * fileExt must be built after init has called getPlatformName.
     */
    private static       String fileExt          = ".sh";
    /**
     * Working directory of the JVM. Every path resolves against it, and curDir/.. is treated as
     * the installation root because checkCWD requires curDir to end in "service".
     */
    private static       String curDir           = System.getProperty("user.dir");
    private static final String lineSeparator    = System.getProperty("line.separator");
    private static final String fs = File.separator;
    private static final String svcDir           = "service";
    private static final String scriptsDir       = "scripts";
    private static final String jreDir           = "jre";
    private static final String libDir           = "lib";
    private static final String securityDir      = "security";
    /**
     * Ends with a separator so that wsAdminFile can be appended directly, e.g.
     * curDir/../ewas/profiles/DeviceServerProfile/bin/wsadmin.sh on Linux.
     */
    private static final String devSvrBinDir     = "ewas"+fs+"profiles"+fs+"DeviceServerProfile"+fs+
                                                   "bin"+fs;
    /**
     * Also ends with a separator; devSvrXmlFile is built by appending "server.xml" to it.
     */
    private static final String devSvrDir        = "ewas"+fs+"profiles"+fs+"DeviceServerProfile"+fs+
                                                   "config"+fs+"cells"+fs+"DeviceServerCell"+fs+
                                                   "nodes"+fs+"DeviceServerNode"+fs+
                                                   "servers"+fs+"deviceServer"+fs;
    private static final String repSvrBinDir     = "ewas"+fs+"profiles"+fs+"ReplicationServerProfile"+fs+
                                                   "bin"+fs;
    private static final String repSvrDir        = "ewas"+fs+"profiles"+fs+"ReplicationServerProfile"+fs+
                                                   "config"+fs+"cells"+fs+"ReplicationServerCell"+fs+
                                                   "nodes"+fs+"ReplicationServerNode"+fs+
                                                   "servers"+fs+"replicationServer"+fs;
    /**
     * Has no trailing separator, so callers insert fs before adding platformDirName.
     */
    private static final String epFileDir        = "device"+fs+"bin";                                     
    /**
     * OS codes returned by getOSType. UNKNOWN_OS doubles as the "not yet detected" marker for
     * siOSType.
     */
    public  static final int    WINDOWS          = 0;
    public  static final int    AIX              = 1;
    public  static final int    LINUX            = 2;
    public  static final int    UNKNOWN_OS       = 3;
    /**
     * Cache for getOSType. It keeps UNKNOWN_OS when os.name matches none of the three platforms,
     * and then os.name is read again on every call.
     */
    private static       short  siOSType         = UNKNOWN_OS;  // OS type set
    /**
     * Platform subdirectory under device/bin, e.g. "linux". Set only by getPlatformName and left
     * unset on an unrecognised OS.
     */
    private static       String platformDirName;                 // platform name value set   
    /**
     * Process exit codes passed to System.exit.
     */
    public  static final int    RC_SUCCESS       = 0;           // success
    public  static final int    RC_ERROR         = 1;           // error (validation/file not found/etc.)
    public  static final int    RC_EXCEPTION     = 2;           // exception (unexpected error)
    //------------------------------------------------------------------------
    // class properties
    //------------------------------------------------------------------------
    private static boolean devSvrWasAdminExists  = false;
    /**
     * Set by init when each target file is present. Later steps only back up, read or restore
     * files whose flag is true.
     */
    private static boolean devSvrXmlFileExists   = false;
    /**
     * Set when the matching ".preserved" copy exists, either found by checkForBackups or made by
     * createBackupFiles. Disable and rollback restore only files with this flag.
     */
    private static boolean devSvrXmlPreserved    = false;
    private static boolean repSvrWasAdminExists  = false;
    private static boolean repSvrXmlFileExists   = false;
    private static boolean repSvrXmlPreserved    = false;
    private static boolean epDsNapiFileExists    = false;
    private static boolean epPmNapiFileExists    = false;
    private static boolean epDsNapiPreserved     = false;
    private static boolean epPmNapiPreserved     = false;
    /**
     * Set in main before init, which checks replication-server files only when this is true.
     */
    private static boolean repSvrExists          = false;
    private static boolean javaSecurityFileExists= false;
    private static boolean javaSecurityPreserved = false;
    /**
     * Set by extractFiles once extractFilesFromJar succeeds.
     */
    private static boolean jarFileExtracted      = false;
    private static boolean tmpDirsCreated        = false;
    /**
     * Set by doEnable when an extracted helper file is missing. doUpdate then exits before
     * changing anything.
     */
    private static boolean updateSSLErr          = false;
    /**
     * Per-target decisions made by doUpdateSSL: true means the target's current state differs from
     * the requested one and must be changed.
     */
    private static boolean enableDevSvrSSL       = false;
    private static boolean disableDevSvrSSL      = false;
    private static boolean enableRepSvrSSL       = false;
    private static boolean disableRepSvrSSL      = false;
    private static boolean enableEpDsNapiSSL     = false;
    private static boolean disableEpDsNapiSSL    = false;
    private static boolean enableEpPmNapiSSL     = false;
    private static boolean disableEpPmNapiSSL    = false;
    /**
     * Set when a target was actually written. displayRestartMessage shows its prompt only if at
     * least one of these is true.
     */
    private static boolean devSvrSSLUpdated      = false;
    private static boolean repSvrSSLUpdated      = false;
    private static boolean epDsNapiSSLUpdated    = false;
    private static boolean epPmNapiSSLUpdated    = false;
    private static boolean javaSecurityUpdated   = false;    
    /**
     * MD5 state. updateMD5Err aborts doUpdate, updateSecFileMD5 means a staged java.security is
     * ready to copy, and rollbackMD5 means disabling must restore the backup.
     */
    private static boolean updateMD5Err          = false;
    private static boolean updateSecFileMD5      = false;
    private static boolean rollbackMD5           = false;
    /**
     * Set when any SSL write fails during enable. doEnable then calls doRollback instead of
     * showing the restart message.
     */
    private static boolean performRollback       = false;
    /**
     * Mode flags from readInput. "-enable" and "-disable" set the combined flag plus both specific
     * ones. "-enableSSL" and similar flags set only one specific flag.
     */
    private static boolean enableSSLandMD5       = false;
    private static boolean disableSSLandMD5      = false;
    private static boolean reportStatus          = false;
    private static boolean verbose               = false;
    private static boolean dumpJar               = false;
    private static boolean enableSSL             = false;
    private static boolean disableSSL            = false;    
    private static boolean enableMD5             = false;
    private static boolean disableMD5            = false;
    
    /**
     * JVM option that every SSL reader looks for as a substring. The readers look at a short
     * window of text after it to find "true" or "false".
     */
    private final static String poodleFlag    = "-Dcom.ibm.jsse2.disableSSLv3";
    /**
     * java.security keys, with the "=" included, that isMD5Enabled looks for. MD5 counts as
     * enabled only when the value of neither key contains md5Text.
     */
    private final static String certpathFlag  = "jdk.certpath.disabledAlgorithms=";
    private final static String algorithmFlag = "jdk.tls.disabledAlgorithms=";
    private final static String md5Text       = "MD5";

    /**
     * Static initialisers run in source order, so curDir is already set when these paths are
     * computed. These paths include no fileExt or platform part, so they do not depend on
     * getPlatformName.
     */
    private final static String devSvrXmlFile     = curDir+fs+".."+fs+devSvrDir+serverXmlFile;
    private final static String repSvrXmlFile     = curDir+fs+".."+fs+repSvrDir+serverXmlFile;
    private final static String javaSecurityFile  = curDir+fs+".."+fs+jreDir+fs+libDir+fs+
                                                    securityDir+fs+javaSecFilename;
    /**
     * Extraction writes each jar entry to curDir plus the entry's name. These paths therefore find
     * the helper scripts only when the entries are named with a scripts/ prefix.
     */
    private final static String disableSSLScript  = curDir+fs+scriptsDir+fs+disableLegacyFile; 
    private final static String readJVMScript     = curDir+fs+scriptsDir+fs+readJVMArgsFile;                                                                                     
    /**
     * main - starting point
     *        syntax: legacy_protocol_511 -enable  
     *        syntax: legacy_protocol_511 -disable 
     *        syntax: legacy_protocol_511 -status  (show current poodle state)
     *        
     * @param args
     */
    public static void main(String[] args) {
        // check for replication server first so we can adjust usage display
        String tmpString = curDir+fs+".."+fs+repSvrDir;
        // Must be known before init, which verifies the replication-server files only when this
        // directory exists.
        repSvrExists = (new File(tmpString)).exists();
        // Each of these three calls can end the process: checkCWD on a wrong directory, readInput
        // on usage errors, and init on missing required files or a failed extraction.
        checkCWD();
        readInput(args);
        init();
        // enable/disable/report status
        if (enableSSLandMD5 || enableSSL || enableMD5) {
            doEnable();           
        }
        else if (disableSSLandMD5 || disableSSL || disableMD5) {
            doDisable();
        }
        else if (reportStatus) {
            System.out.println("\nRetrieving status...");
            doReportStatus(false);
        }           
        else {
            // Reached only when no mode flag was given. The jar name is always taken from the
            // second argument, so "-dumpJar x.jar" works only with the flag given first.
            if (dumpJar && args.length>=2) {
                // check for second parameter which is the JAR filename
                if (fileExists(args[1])) {
                    dumpJarFileContents(args[1]);
                }    
            }    
        }
        // Normal exit. Error paths have already left through System.exit with RC_ERROR or
        // RC_EXCEPTION.
        System.exit(RC_SUCCESS);
    }
    /**
     * checkCWD - make sure we're running from the "service" directory
     * @return
     */
    public static void checkCWD() {
        String tmpString = null;
        int index = -1;
        
        tmpString = curDir;
        // Compares the last path component exactly and case-sensitively, e.g. "/opt/app/service"
        // gives "service" and passes, while ".../Service" fails. A path with no separator is also
        // rejected.
        index = tmpString.lastIndexOf(fs);
        if ( index != -1) {
            tmpString = tmpString.substring(index+1);
            if (tmpString.compareTo(svcDir)!=0) {
                System.out.println("!! ERROR !! - Please run this tool from the \"service\" directory.\n");
                System.exit(RC_ERROR);
            }
        }
        else {
            System.out.println("!! ERROR !! - Please run this tool from the \"service\" directory.\n");
            System.exit(RC_ERROR);
        }            
    }   
    /**
     * showUsage - display syntax
     * @return
     */
    public static void showUsage() {
        // Prints usage and exits only when no flag that selects an action was parsed, e.g. no
        // arguments at all, or only "-verbose".
        if (!enableSSLandMD5 && !enableSSL && !enableMD5 &&
            !disableSSLandMD5 && !disableSSL && !disableMD5 && !reportStatus && !dumpJar) {
            StringBuilder sb = new StringBuilder();
            // Strips ".jar" to get the tool name shown in the usage text. getOSType works on its
            // own, so the .bat or .sh suffix is correct even though getPlatformName has not run
            // yet.
            sb.append(jarName.replace(".jar", "")); sb.append(" "+version);
            sb.append(lineSeparator);
            sb.append("Usage: ");
            sb.append(lineSeparator);
            sb.append("  ");sb.append(jarName.replace(".jar", ""));sb.append(getOSType()==WINDOWS ? ".bat" : ".sh");
            sb.append(" -enable  [-verbose]");
            sb.append(lineSeparator);
            sb.append("  ");sb.append(jarName.replace(".jar", ""));sb.append(getOSType()==WINDOWS ? ".bat" : ".sh");
            sb.append(" -disable [-verbose]");
            sb.append(lineSeparator);
            sb.append("  ");sb.append(jarName.replace(".jar", ""));sb.append(getOSType()==WINDOWS ? ".bat" : ".sh");
            sb.append(" -status  [-verbose]");       
            System.out.println(sb.toString());      
            System.exit(RC_ERROR);
        }
    } 
    /**
     * readInput - read the command line parameters
     * @param args
     * @return
     */
    public static void readInput(String[] args) {
        try {
            if (args.length >= 1) {
                for (int i=0; i<args.length; i++) {     
                    // Arguments without a leading dash are skipped, which lets a jar file name
                    // follow -dumpJar. An empty argument makes charAt(0) throw, and the catch then
                    // exits with RC_EXCEPTION.
                    if (args[i].charAt(0)=='-') {
                        // The text after the dash is compared case-insensitively with each name,
                        // so "-ENABLE" matches. "-enable" and "-enableSSL" are separate exact
                        // matches, not prefixes of each other.
                        if (args[i].substring(1).compareToIgnoreCase("enable")==0) {
                            enableSSLandMD5 = true;    
                            enableSSL       = true;    
                            enableMD5       = true;    
                        }
                        else if (args[i].substring(1).compareToIgnoreCase("disable")==0) {
                            disableSSLandMD5 = true;
                            disableSSL       = true;    
                            disableMD5       = true;                          
                        }
                        else if (args[i].substring(1).compareToIgnoreCase("status")==0) {
                            reportStatus = true;
                        }                       
                        else if (args[i].substring(1).compareToIgnoreCase("verbose")==0) {
                            verbose = true;
                        }
                        else if (args[i].substring(1).compareToIgnoreCase("enableSSL")==0) {
                            enableSSL = true;
                        }
                        else if (args[i].substring(1).compareToIgnoreCase("disableSSL")==0) {
                            disableSSL = true;
                        }
                        else if (args[i].substring(1).compareToIgnoreCase("enableMD5")==0) {
                            enableMD5 = true;
                        }
                        else if (args[i].substring(1).compareToIgnoreCase("disableMD5")==0) {
                            disableMD5 = true;
                        }
                        else if (args[i].substring(1).compareToIgnoreCase("dumpJar")==0) {
                            dumpJar = true;
                        }
                        else {
                            // An unknown flag is reported only if -verbose came earlier in the
                            // argument list, e.g. "-foo -verbose" prints nothing for -foo.
                            if (verbose) {
                                System.out.println("\nInvalid argument: "+args[i]);
                            }    
                        }
                    }    
                }
            }
            // Runs after parsing so that it can tell whether any action flag was set.
            showUsage();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            System.exit(RC_EXCEPTION);
        }    
    }
    /**
     * init
     * @param
     * @return
     */
    public static void init() {
        String  tmpString = null;
        boolean fnfError = false;
        
        // Returns early when only -dumpJar was given; that mode needs none of the installation
        // files.
        if (!enableSSLandMD5 && !enableSSL && !enableMD5 && 
            !disableSSLandMD5 && !disableSSL && !disableMD5 && !reportStatus) {
            return;
        }    
        // determine platform    
        getPlatformName();
        if (verbose) {
            System.out.println("\nVerifying files ...\n");
        }    
        // build file paths
        // wasadmin file
        tmpString = curDir+fs+".."+fs+devSvrBinDir+wsAdminFile+fileExt;
        if (verbose) {
            System.out.println("Verify file: "+tmpString);
        }    
        if (fileExists(tmpString)) {
            devSvrWasAdminExists = true;
        }   
        else {
            // Only the device server's wsadmin script, its server.xml and java.security set
            // fnfError. Missing replication-server or ep_* files only leave their flags false.
            fnfError = true;
            if (verbose) {
                System.out.println("!! ERROR !! - Unable to find file: "+tmpString+"\n");
            }    
        }
        // server.xml
        if (verbose) {
            System.out.println("Verify file: "+devSvrXmlFile);
        }    
        if (fileExists(devSvrXmlFile)) {
            devSvrXmlFileExists = true;
        }   
        else {
            fnfError = true;
            if (verbose) {
                System.out.println("!! ERROR !! - Unable to find file: "+devSvrXmlFile+"\n");
            }    
        }
        // if replication server exists, check for files
        if (repSvrExists) {
            // wasadmin file
            tmpString = curDir+fs+".."+fs+repSvrBinDir+wsAdminFile+fileExt;
            if (verbose) {
                System.out.println("Verify file: "+tmpString);
            }    
            if (fileExists(tmpString)) {
                repSvrWasAdminExists = true;
            }   
            else {
                if (verbose) {
                    System.out.println("!! ERROR !! - Unable to find file: "+tmpString+"\n");
                }    
            }    
            // server.xml
            if (verbose) {
                System.out.println("Verify file: "+repSvrXmlFile);
            }    
            if (fileExists(repSvrXmlFile)) {
                repSvrXmlFileExists = true;
            }   
            else {
                if (verbose) {
                    System.out.println("!! ERROR !! - Unable to find file: "+repSvrXmlFile+"\n");
                }    
            }
        }    
        // check for ep_ds_napi batch file
        tmpString = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epDsNapiFile+fileExt;
        if (verbose) {
            System.out.println("Verify file: "+tmpString);
        }    
        if (fileExists(tmpString)) {
            epDsNapiFileExists = true;
        }   
        else {               
            if (verbose) {
                System.out.println("!! ERROR !! - Unable to find file: "+tmpString+"\n");
            }    
        }
        // check for ep_pm_napi batch file
        tmpString = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epPmNapiFile+fileExt;
        if (verbose) {
            System.out.println("Verify file: "+tmpString);
        }    
        if (fileExists(tmpString)) {
            epPmNapiFileExists = true;
        }   
        else {               
            if (verbose) {
                System.out.println("!! ERROR !! - Unable to find file: "+tmpString+"\n");
            }    
        }                
        // check for java.security file
        if (verbose) {
            System.out.println("Verify file: "+javaSecurityFile);
        }    
        if (fileExists(javaSecurityFile)) {
            javaSecurityFileExists = true;
        }   
        else {
            fnfError = true;
            if (verbose) {
                System.out.println("!! ERROR !! - Unable to find file: "+javaSecurityFile+"\n");
            }    
        }
        // exit if we are missing any of the required files
        if (fnfError) {
            System.out.println("Required files are missing ...");
            System.exit(RC_ERROR);
        }    
        else {
            // create tmp directories and extract required files from the jar
            tmpDirsCreated = createDestinationDirs();
            extractFiles();
        }    
    }    
    /**
     * getPlatform 
     * @param
     * @return
     */
    public static void getPlatformName() {
        // Only the Windows branch changes fileExt. On an unrecognised OS both fields keep their
        // previous values.
        if (getOSType() == LINUX) {
            platformDirName = "linux"; 
        } else if (getOSType() == AIX) {
            platformDirName = "aix";       
        } else if (getOSType() == WINDOWS ) {
            platformDirName = "w32-ix86";
            fileExt = ".bat";
        }
    }
    /**
     * getOSType 
     * @param
     * @return
     */
    public static int getOSType() {

        // Returns the cached value once a platform has been recognised.
        if (siOSType != UNKNOWN_OS)
            return (siOSType);

        // The default " " is used when os.name is unset. It is shorter than three characters, so
        // no branch matches and the result stays UNKNOWN_OS.
        String osName = System.getProperty("os.name", " ");
        // Linux and AIX need an exact name match, ignoring case. Windows matches any name that
        // starts with "Win", e.g. "Windows 10".
        if (osName.equalsIgnoreCase("linux")) {
            siOSType = LINUX;
        } else if ((osName.length() >= 3)
                && (osName.substring(0, 3).equalsIgnoreCase("Win"))) {
            siOSType = WINDOWS;
        } else if (osName.equalsIgnoreCase("AIX")) {
            siOSType = AIX;
        }
        return (siOSType);
    }
    /**
     * fileExists - check if a file exists
     * @param
     * @return
     */
    public static boolean fileExists(String filePathString) {
        boolean status = false;
        
        try {
            File f = new File(filePathString);
            // True only for an existing regular file; a directory with the given name gives false.
            // A null path makes the File constructor throw, and the catch turns that into false.
            if (f.exists() && !f.isDirectory()) {  
                status = true;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }    
        return status;
    }
    /**
     * replaceText - replace the given string in file
     * @param
     * @return
     */
    public static boolean replaceText(String inputFile, String outputFile, String searchText, 
                                      String replaceText) {
        // Copies inputFile to outputFile line by line. Each line that is not a comment and
        // contains searchText is replaced by replaceText as a whole. If no line matched,
        // replaceText is appended at the end. Returns true when the copy completed, whether or not
        // a match was found.
        boolean        status     = false;
        boolean        foundMatch = false;
        String         line       = null;
        File           srcFile    = null;
        File           tmpFile    = null;
        BufferedReader buffer     = null;
        PrintWriter    writer     = null;
        
        try {
            srcFile = new File(inputFile);
            buffer = new BufferedReader(new FileReader(srcFile));
            writer = new PrintWriter(new FileOutputStream(outputFile));
            while((line = buffer.readLine()) != null) {
                // Only a '#' in the first column marks a comment; an indented comment line can
                // still match. Every matching line is replaced, so two matches give two copies of
                // replaceText.
                if (line.indexOf(searchText)!=-1 && !line.startsWith("#")) {
                    line       = replaceText;
                    foundMatch = true; 
                }
                writer.println(line);
            }    
            // Example: if java.security holds the certpath key with a different value than
            // searchText, nothing matches. The new line is then appended and the old one stays
            // above it.
            if (!foundMatch) {
                writer.println(replaceText);
            }
            tmpFile = new File(outputFile);
            // The output is a staging file that is removed when the JVM exits, so it must be
            // copied into place during the same run. doUpdate does that copy.
            tmpFile.deleteOnExit(); 
            status = true;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (writer != null) {
                    writer.close();
                }
            }
            catch(Exception e) {
            }
        }        
        return status;
    }        
    /**
     * copyFile - copy a file
     * @param
     * @return
     */
    public static boolean copyFile(String srcPathString, String destPathString) {
        boolean          status     = false;
        File             source     = null;
        File             dest       = null;
        FileInputStream  inputStream   = null;
        FileOutputStream outputStream  = null;
        FileChannel      inputChannel  = null;
        FileChannel      outputChannel = null;
        long             bytesCopied   = 0;
        
        try {
            source = new File(srcPathString);
            dest = new File(destPathString);
            inputStream    = new FileInputStream(source);
            // FileOutputStream truncates or creates dest as it opens. When copying a backup over a
            // live file, the live file's old content is gone from this point on.
            outputStream   = new FileOutputStream(dest);
            inputChannel   = inputStream.getChannel();
            outputChannel  = outputStream.getChannel();
            // Sums the byte counts that transferTo reports until they reach the source size. An
            // empty source skips the loop and leaves an empty destination.
            while (bytesCopied < inputChannel.size()) {
                bytesCopied += inputChannel.transferTo(0, inputChannel.size(),
                                                      outputChannel);  
            }
            if (verbose) {                                      
                System.out.println("Bytes copied: "+bytesCopied);
            }    
            status = true;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch(Exception e) {
            }
        }        
        return status; 
    }    
    /**
     * checkForBackups - check if file backups already exist
     * @param 
     * @return
     */
    public static void checkForBackups() {
        // Recomputed on each call; correct only after getPlatformName has set platformDirName and
        // fileExt.
        String  epDsNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epDsNapiFile+fileExt;
        String  epPmNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epPmNapiFile+fileExt;
        String  tmpString         = null;

        if (verbose) {                                      
            System.out.println("\nChecking for backups ...\n");
        }    
        // check for WebSphere device server backup
        if (devSvrXmlFileExists) {
            tmpString = devSvrXmlFile + preservedExt;
            if (fileExists(tmpString)) {
                if (verbose) {             
                    System.out.println("Backup exists for: "+devSvrXmlFile);                         
                }    
                devSvrXmlPreserved = true;
            }    
            else {   
                if (verbose) {             
                    System.out.println("No backup exists for: "+devSvrXmlFile);  
                }    
            }   
        }
        // check for replication server backup
        if (repSvrExists && repSvrXmlFileExists) {
            tmpString = repSvrXmlFile + preservedExt;
            if (fileExists(tmpString)) {
                if (verbose) {             
                    System.out.println("Backup exists for: "+repSvrXmlFile);                         
                }    
                repSvrXmlPreserved = true;
            }
            else { 
                if (verbose) {             
                    System.out.println("No backup exists for: "+repSvrXmlFile);   
                }    
            }    
        }
        // check for ep_ds_napi backup                
        if (epDsNapiFileExists) {
            tmpString = epDsNapiBatFile + preservedExt;
            if (fileExists(tmpString)) {
                if (verbose) {             
                    System.out.println("Backup exists for: "+epDsNapiBatFile);                         
                }    
                epDsNapiPreserved = true;
            }
            else {  
                if (verbose) {             
                    System.out.println("No backup exists for: "+epDsNapiBatFile);   
                }    
            }    
        } 
        // check for ep_pm_napi backup                
        if (epPmNapiFileExists) {
            tmpString = epPmNapiBatFile + preservedExt;
            if (fileExists(tmpString)) {
                if (verbose) {             
                    System.out.println("Backup exists for: "+epPmNapiBatFile);                         
                }    
                epPmNapiPreserved = true;
            }
            else {   
                if (verbose) {             
                    System.out.println("No backup exists for: "+epPmNapiBatFile);  
                }    
            }   
        }                 
        // check for java.security backup 
        if (javaSecurityFileExists) {
            tmpString = javaSecurityFile + preservedExt;
            if (fileExists(tmpString)) {
                if (verbose) {             
                    System.out.println("Backup exists for: "+javaSecurityFile);                         
                }    
                javaSecurityPreserved = true;
            }    
            else {   
                if (verbose) {             
                    System.out.println("No backup exists for: "+javaSecurityFile);  
                }    
            }   
        }            
    } 
    /**
     * createBackupFiles - create file backups
     * @param 
     * @return
     */
    public static void createBackupFiles() {
        String  epDsNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epDsNapiFile+fileExt;
        String  epPmNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epPmNapiFile+fileExt;
        String  tmpString         = null;

        // first time
        if ((!devSvrXmlPreserved || !repSvrXmlPreserved || !epDsNapiPreserved || !epPmNapiPreserved) && verbose) {
            System.out.println("\nCreating backups ...\n");
        } 
        // check for WebSphere device server backup
        if (devSvrXmlFileExists && !devSvrXmlPreserved) {
            tmpString = devSvrXmlFile + preservedExt;
            if (verbose) {             
                System.out.println("Creating backup for: "+devSvrXmlFile);                         
            }    
            if (copyFile(devSvrXmlFile,tmpString)) { 
                devSvrXmlPreserved = true;
            }    
            else {
                // A failed backup is only a warning, and Preserved stays false. doDisable then
                // refuses to restore, and doRollback skips that file.
                if (verbose) {
                    System.out.println("!! WARNING !! - Unable to backup file: "+devSvrXmlFile+"\n");
                }    
            }    
        }
        // check for replication server backup
        if (repSvrExists && repSvrXmlFileExists && !repSvrXmlPreserved) {
            tmpString = repSvrXmlFile + preservedExt;
            if (verbose) {             
                System.out.println("Creating backup for: "+repSvrXmlFile);  
            }
            if (copyFile(repSvrXmlFile,tmpString)) { 
                repSvrXmlPreserved = true;
            }    
            else {
                if (verbose) {
                    System.out.println("!! WARNING !! - Unable to backup file: "+repSvrXmlFile+"\n");
                }    
            }                
        }
        // check for ep_ds_napi backup                
        if (epDsNapiFileExists && !epDsNapiPreserved) {
            tmpString = epDsNapiBatFile + preservedExt;
            if (verbose) {             
                System.out.println("Creating backup for: "+epDsNapiBatFile);                        
            }    
            if (copyFile(epDsNapiBatFile,tmpString)) { 
                epDsNapiPreserved = true;
            }    
            else {
                if (verbose) {
                    System.out.println("!! WARNING !! - Unable to backup file: "+epDsNapiBatFile+"\n");
                }    
            }    
        } 
        // check for ep_pm_napi backup                
        if (epPmNapiFileExists && !epPmNapiPreserved) {
            tmpString = epPmNapiBatFile + preservedExt;
            if (verbose) {             
                System.out.println("Creating backup for: "+epPmNapiBatFile);                        
            }    
            if (copyFile(epPmNapiBatFile,tmpString)) { 
                epPmNapiPreserved = true;
            }    
            else {
                if (verbose) {
                    System.out.println("!! WARNING !! - Unable to backup file: "+epPmNapiBatFile+"\n");
                }    
            }    
        }            
        // check for java.security backup 
        if (javaSecurityFileExists && !javaSecurityPreserved) {
            tmpString = javaSecurityFile + preservedExt;
            if (verbose) {             
                System.out.println("Creating backup for: "+javaSecurityFile);  
            }
            if (copyFile(javaSecurityFile,tmpString)) { 
                javaSecurityPreserved = true;
            }    
            else {
                if (verbose) {
                    System.out.println("!! WARNING !! - Unable to backup file: "+javaSecurityFile+"\n");
                }               
            }    
        }            
    } 
    /**
     * extractFiles - extract required files from jar
     * @param 
     * @return
     */
    public static void extractFiles() {
        // jar file extraction
        if (!tmpDirsCreated) {
            if (verbose) {
                System.out.println("\n!! ERROR !! - Unable to extract files from jar.");
                System.out.println("No files were updated.");
            }    
            System.exit(RC_ERROR);
        }   
        else {
            // jarName has no directory part, so the jar is opened relative to the working
            // directory and must sit in the service directory.
            if (extractFilesFromJar(jarName)) {
                jarFileExtracted = true;
            }
            else {
                if (verbose) {
                    System.out.println("\n!! ERROR !! - Unable to extract files from jar.");
                    System.out.println("No files were updated.");
                }    
                System.exit(RC_ERROR);
            }
        }            
    }    
    /**
     * doUpdateSSL - determine which files need an SSLv3 update
     * @param 
     * @return
     */
    public static void doUpdateSSL(boolean enableSSL) {
        // Inside this method the parameter enableSSL hides the static flag of the same name. It is
        // the requested direction: true means enable.
        String  epDsNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epDsNapiFile+fileExt;
        String  epPmNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epPmNapiFile+fileExt;
        boolean sslEnabled        = false;
        
        // check current SSL protocol status
        // --------------------------------------------------------
        System.out.println("\nProcessing files to "+(enableSSL?"enable":"disable")+" SSLv3 ...\n");
        // This is false in the disable path. doEnable already skips this call when updateSSLErr is
        // true.
        if (!updateSSLErr) {
            // check current server.xml status
            if (verbose) {                                      
                System.out.println("\nReading status from: "+devSvrXmlFile);
            }    
            // Runs wsadmin with the extracted readJVMArgs.py. The process exits inside that call
            // if either file is missing.
            sslEnabled = isSvrSSLEnabled(devSvrBinDir,false);
            // A change is marked only when the current state differs from the request. Example:
            // enabling while the device server already reports "false" leaves enableDevSvrSSL
            // false.
            if (enableSSL) {
                if (!sslEnabled) {
                    enableDevSvrSSL = true;
                }
            }    
            else {
                if (sslEnabled) {
                    disableDevSvrSSL = true;
                }    
            }    
            // replication server exists, check its status
            if (repSvrExists) {
                if (verbose) {                                      
                    System.out.println("\nReading status from: "+repSvrXmlFile);
                }    
                sslEnabled = isSvrSSLEnabled(repSvrBinDir,false);
                if (enableSSL) {
                    if (!sslEnabled) {
                        enableRepSvrSSL = true;
                    }
                }    
                else {
                    if (sslEnabled) {
                        disableRepSvrSSL = true;
                    }    
                }
            }    
            // check current ep_ds_napi status
            if (verbose) {                                      
                System.out.println("\nReading status from: "+epDsNapiBatFile);
            }    
            // Runs even when init did not find the ep file. Opening a missing file throws inside
            // isSSLEnabled, which catches it and returns false, so enabling then marks the file
            // for update.
            sslEnabled = isSSLEnabled(epDsNapiBatFile,false);
            if (enableSSL) {
                if (!sslEnabled) {
                    enableEpDsNapiSSL = true;
                }
            }    
            else {
                if (sslEnabled) {
                    disableEpDsNapiSSL = true;
                }    
            }
            // check current ep_pm_napi status
            if (verbose) {                                      
                System.out.println("\nReading status from: "+epPmNapiBatFile);
            }    
            sslEnabled = isSSLEnabled(epPmNapiBatFile,false);
            if (enableSSL) {
                if (!sslEnabled) {
                    enableEpPmNapiSSL = true;
                }
            }    
            else {
                if (sslEnabled) {
                    disableEpPmNapiSSL = true;
                }    
            }
        }        
    }
    /**
     * doUpdateMD5 - prepare the java.security update for MD5
     * @param 
     * @return
     */
    public static void doUpdateMD5(boolean enableMD5) {
        // Staging location, e.g. curDir/security/java.security. Two staged copies are derived from
        // it: ".certpath" after the first edit and ".MD5" after the second.
        String  destFile  = curDir+fs+securityDir+fs+javaSecFilename; 
        boolean md5Enabled = false;
        
        System.out.println("\nProcessing files to "+(enableMD5?"enable":"disable")+" MD5 ...\n");
        // java.security
        if (javaSecurityFileExists) {
            // check current MD5 status
            md5Enabled = isMD5Enabled(javaSecurityFile,false);                
            // Enabling writes the first edit to the ".certpath" file and then edits that file into
            // the ".MD5" file. The second step runs only if the first returned true. A failure at
            // either step sets updateMD5Err.
            if (enableMD5) {
                // enable MD5
                if (!md5Enabled) {                
                    // enable MD5 in java.security
                    updateSecFileMD5 = replaceText(javaSecurityFile,destFile+"."+"certpath", 
                                           "jdk.certpath.disabledAlgorithms=MD2, MD5, RSA keySize < 1024", 
                                           "jdk.certpath.disabledAlgorithms=MD2, RSA keySize < 1024");
                    if (updateSecFileMD5) {
                        // change the TLS algorithm value to:
                        // jdk.tls.disabledAlgorithms=DH keySize < 768
                        updateSecFileMD5 = replaceText(destFile+"."+"certpath",destFile+"."+md5Text, 
                                               "jdk.tls.disabledAlgorithms=MD5withRSA, DH keySize < 768", 
                                               "jdk.tls.disabledAlgorithms=DH keySize < 768");
                        if (!updateSecFileMD5) {
                            updateMD5Err = true;
                        }    
                    }        
                    else {
                        updateMD5Err = true;
                    }        
                }
            }        
            else {
                // disable MD5
                if (md5Enabled) {
                    rollbackMD5 = true;
                }    
            }    
            if (updateMD5Err && verbose) {
                System.out.println("!! ERROR !! - Unable to "+(enableMD5?"enable":"disable")+
                                   " MD5 in file: "+javaSecFilename);
            }                
        }        
    }    
    /**
     * doUpdate - apply the SSLv3 and MD5 updates
     * @param 
     * @return
     */
    public static void doUpdate(boolean enable) {
        String  epDsNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epDsNapiFile+fileExt;
        String  epPmNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epPmNapiFile+fileExt;
        
        // first check for errors      
        if (updateSSLErr || updateMD5Err) {
            System.out.println("\nError(s) occurred during processing.");
            System.out.println("No files were updated.");
            System.exit(RC_ERROR);
        }    
        // enable/disable SSL
        // --------------------------------------------------------
        if (enableSSL || disableSSL) {
            if (verbose) {                                      
                System.out.println("\nUpdating files to "+(enable?"enable":"disable")+" SSLv3 ...\n");
            }  
            if (enable) {
                // enable SSL
                // check for any updates needed
                if (!enableDevSvrSSL && !enableRepSvrSSL && !enableEpDsNapiSSL && !enableEpPmNapiSSL) {
                    System.out.println("SSLv3 already enabled, no updates needed.\n");
                }
                else {            
                    // disableLegacy.py scripts runs wsadmin to update server.xml files
                    if (enableDevSvrSSL) {
                        if (verbose) {
                            System.out.println("Enabling SSLv3 in file: "+devSvrXmlFile); 
                        }            
                        // disableSSL runs disableLegacy.py through wsadmin and reports success
                        // only on a zero exit status. A failure sets performRollback instead of
                        // stopping the loop over the other targets.
                        if (disableSSL(devSvrBinDir)) {
                            devSvrSSLUpdated = true;  
                        }
                        else { 
                            performRollback = true;
                        }    
                    } 
                    else {
                        System.out.println("SSLv3 already enabled, no update needed for file:\n"+
                                            devSvrXmlFile);
                    }    
                    // replication server if it exists
                    if (repSvrExists) {
                        if (enableRepSvrSSL) {
                            if (verbose) {
                                System.out.println("Enabling SSLv3 in file: "+repSvrXmlFile); 
                            }    
                            if (disableSSL(repSvrBinDir)) {
                                repSvrSSLUpdated = true; 
                            }
                            else {
                                performRollback = true;
                            }    
                        } 
                        else {
                            System.out.println("SSLv3 already enabled, no update needed for file:\n"+
                                                repSvrXmlFile);
                        }   
                    }    
                    // ep_ds_napi update
                    if (enableEpDsNapiSSL) {
                        // Extracted replacement script, e.g. curDir/scripts/ep_ds_napi.sh, which
                        // is copied over the installed one.
                        String tmpString = curDir+fs+scriptsDir+fs+epDsNapiFile+fileExt; 
                        if (verbose) {
                            System.out.println("Enabling SSLv3 in file: "+epDsNapiBatFile); 
                        }  
                        if (copyFile(tmpString,epDsNapiBatFile)) { 
                            epDsNapiSSLUpdated = true; 
                        }    
                        else { 
                            performRollback = true;
                        }
                    }    
                    else {
                        System.out.println("SSLv3 already enabled, no update needed for file:\n"+
                                            epDsNapiBatFile);                        
                    }
                    // ep_pm_napi update                    
                    if (enableEpPmNapiSSL) {
                        String tmpString = curDir+fs+scriptsDir+fs+epPmNapiFile+fileExt;
                        if (verbose) {
                            System.out.println("Enabling SSLv3 in file: "+epPmNapiBatFile);
                        }         
                        if (copyFile(tmpString,epPmNapiBatFile)) { 
                            epPmNapiSSLUpdated = true;
                        }    
                        else {
                            performRollback = true;
                        }
                    }
                    else {
                        System.out.println("SSLv3 already enabled, no update needed for file:\n"+
                                            epPmNapiBatFile);                        
                    }                    
                }
            }    
            else {
                // disable SSL
                // check for any updates needed
                if (!disableDevSvrSSL && !disableRepSvrSSL && !disableEpDsNapiSSL && !disableEpPmNapiSSL) {
                    System.out.println("SSLv3 already disabled, no updates needed.\n");
                }
                else {                
                    // restore server.xml
                    if (disableDevSvrSSL) {
                        // Restores only when a backup exists. Without one, nothing happens and no
                        // message is printed, even though the target was marked for change.
                        if (devSvrXmlFileExists && devSvrXmlPreserved) {
                            if (verbose) {
                                System.out.println("Disabling SSLv3 in file: "+devSvrXmlFile); 
                            }    
                            if (copyFile(devSvrXmlFile+preservedExt,devSvrXmlFile)) { 
                                devSvrSSLUpdated = true; 
                            }    
                        }    
                    }
                    else {
                        System.out.println("SSLv3 already disabled, no update needed for file:\n"+
                                            devSvrXmlFile);
                    }    
                    // replication server if it exists 
                    if (repSvrExists) {
                        if (disableRepSvrSSL) {
                            if (repSvrXmlFileExists && repSvrXmlPreserved) {
                                if (verbose) {
                                    System.out.println("Disabling SSLv3 in file: "+repSvrXmlFile); 
                                }    
                                if (copyFile(repSvrXmlFile+preservedExt,repSvrXmlFile)) { 
                                    repSvrSSLUpdated = true; 
                                }    
                            }    
                        }
                        else {
                            System.out.println("SSLv3 already disabled, no update needed for file:\n"+
                                                repSvrXmlFile);
                        }        
                    }   
                    // restore ep_ds_napi                
                    if (disableEpDsNapiSSL) {
                        if (epDsNapiFileExists && epDsNapiPreserved) {
                            if (verbose) {
                                System.out.println("Disabling SSLv3 in file: "+epDsNapiBatFile); 
                            }  
                            if (copyFile(epDsNapiBatFile+preservedExt,epDsNapiBatFile)) { 
                                epDsNapiSSLUpdated = true;
                            }    
                        }    
                    }
                    else {
                        System.out.println("SSLv3 already disabled, no update needed for file:\n"+
                                            epDsNapiBatFile);
                    }
                    // restore ep_pm_napi                
                    if (disableEpPmNapiSSL) {
                        if (epPmNapiFileExists && epPmNapiPreserved) {
                            if (verbose) {
                                System.out.println("Disabling SSLv3 in file: "+epPmNapiBatFile); 
                            }  
                            if (copyFile(epPmNapiBatFile+preservedExt,epPmNapiBatFile)) { 
                                epPmNapiSSLUpdated = true;
                            }    
                        }    
                    }
                    else {
                        System.out.println("SSLv3 already disabled, no update needed for file:\n"+
                                            epPmNapiBatFile);
                    }
                }
            }    
        }
        // enable/disable MD5
        // --------------------------------------------------------
        if ((enableMD5 || disableMD5) && !updateMD5Err) {
            if (enable) {
                if (updateSecFileMD5) {
                    // The same path that doUpdateMD5's second replaceText wrote to, i.e.
                    // curDir/security/java.security.MD5.
                    String tmpString = curDir+fs+securityDir+fs+javaSecFilename+"."+md5Text; 
                    // enable MD5
                    if (verbose) {
                        System.out.println("Enabling MD5 in file: "+javaSecurityFile); 
                    }            
                    if (copyFile(tmpString,javaSecurityFile)) {
                        javaSecurityUpdated = true;   
                    }    
                }  
                else  {
                    System.out.println("MD5 already enabled, no updates needed.\n");
                }        
            }    
            else {
                // disable MD5
                if (rollbackMD5) {
                    // restore java.security
                    if (javaSecurityFileExists && javaSecurityPreserved) {
                        if (verbose) {
                            System.out.println("Disabling MD5 in file: "+javaSecurityFile); 
                        }            
                        if (copyFile(javaSecurityFile+preservedExt,javaSecurityFile)) { 
                            javaSecurityUpdated = true;
                        }    
                    }        
                }
                else {
                    System.out.println("MD5 already disabled, no updates needed.\n");                    
                }    
            }
        }        
    }
    /**
     * doRollback - restore files from backup
     * @param 
     * @return
     */
    public static void doRollback() {
        String epDsNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epDsNapiFile+fileExt;
        String epPmNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epPmNapiFile+fileExt; 
        
        // Restores every target that has a backup, not only the ones this run changed, and that
        // includes java.security.
        System.out.println("\nRestoring files from backup ...\n");           
        // restore server.xml
        if (devSvrXmlFileExists && devSvrXmlPreserved) {
            if (verbose) {
                System.out.println("Restoring file: "+devSvrXmlFile); 
            }    
            if (copyFile(devSvrXmlFile+preservedExt,devSvrXmlFile)) { 
                // These Updated flags are set, but doEnable shows no restart message after a
                // rollback, and displayRestartMessage also checks performRollback.
                devSvrSSLUpdated = true; 
            }    
        }
        // restore replication server if it exists 
        if (repSvrExists) {
            if (repSvrXmlFileExists && repSvrXmlPreserved) {
                if (verbose) {
                    System.out.println("Restoring file: "+repSvrXmlFile); 
                }    
                if (copyFile(repSvrXmlFile+preservedExt,repSvrXmlFile)) { 
                    repSvrSSLUpdated = true; 
                }    
            }    
        }
        // restore ep_ds_napi                
        if (epDsNapiFileExists && epDsNapiPreserved) {
            if (verbose) {
                System.out.println("Restoring file: "+epDsNapiBatFile); 
            }  
            if (copyFile(epDsNapiBatFile+preservedExt,epDsNapiBatFile)) { 
                epDsNapiSSLUpdated = true;
            }    
        }
        // restore ep_pm_napi                
        if (epPmNapiFileExists && epPmNapiPreserved) {
            if (verbose) {
                System.out.println("Restoring file: "+epPmNapiBatFile); 
            }  
            if (copyFile(epPmNapiBatFile+preservedExt,epPmNapiBatFile)) { 
                epPmNapiSSLUpdated = true;
            }    
        } 
        // restore java.security
        if (javaSecurityFileExists && javaSecurityPreserved) {
            if (verbose) {
                System.out.println("Restoring file: "+javaSecurityFile); 
            }            
            if (copyFile(javaSecurityFile+preservedExt,javaSecurityFile)) { 
                javaSecurityUpdated = true;
            }    
        }        
    }  
    /**
     * doDisable - main function
     * @param 
     * @return
     */
    public static void doDisable() {
        // check if any backup files exist
        checkForBackups();
        // A restore runs only if every target that is present has a backup; java.security is not
        // part of this check. Example: a device-server backup exists but ep_ds_napi has none, so
        // nothing is restored.
        if ((devSvrXmlFileExists && !devSvrXmlPreserved) ||
            (repSvrExists && repSvrXmlFileExists && !repSvrXmlPreserved) ||
            (epDsNapiFileExists && !epDsNapiPreserved) ||
            (epPmNapiFileExists && !epPmNapiPreserved)) {
            System.out.println("\nNo backup files exist to restore.");
        }
        else {
            // perform backup (restore)
            if (disableSSL) {
                doUpdateSSL(false);  // false=disable
            }
            if (disableMD5) {
                doUpdateMD5(false);  // false=disable
            }
            doUpdate(false);   // false=disable
            displayRestartMessage();
        }    
    } 
    /**
     * doEnable - main function
     * @param 
     * @return
     */
    public static void doEnable() {
        // check for required files
        if (!devSvrWasAdminExists && !devSvrXmlFileExists &&
            repSvrExists && !repSvrWasAdminExists && !repSvrXmlFileExists &&
            !epDsNapiFileExists &&
            !epPmNapiFileExists) {
            System.out.println("\nUnable to enable the SSLv3 protocol or MD5 algorithm ...");
            System.out.println("The required files are missing ...");
            System.exit(RC_ERROR);
        }
        // check for backups
        checkForBackups();
        createBackupFiles();
        // first check if disableLegacy.py script exists
        if (enableSSL) {
            // Each helper must be on disk after extraction. If one is missing, updateSSLErr makes
            // doUpdate exit with no files changed.
            if (!fileExists(disableSSLScript)) {
                updateSSLErr = true;   
            }    
            // check for ep_ds_napi and ep_pm_napi extracted files
            String tmpString = curDir+fs+scriptsDir+fs+epDsNapiFile+fileExt; 
            if (!fileExists(tmpString)) {
                updateSSLErr = true;
            }    
            tmpString = curDir+fs+scriptsDir+fs+epPmNapiFile+fileExt;
            if (!fileExists(tmpString)) {
                updateSSLErr = true;
            }    
            // perform update
            if (!updateSSLErr) {
                doUpdateSSL(true);   // true=enable
            }    
        }
        if (enableMD5) {
            doUpdateMD5(true);   // true=enable
        }     
        // Runs after both preparation steps because it acts on the flags those steps set.
        doUpdate(true);   // true=enable       
        // check if a rollback is in order if an error occurred
        if (performRollback) {
            doRollback();
        }   
        else {
            displayRestartMessage();
        }    
    }
    /**
     * displayRestartMessage - display message to restart devices
     * @param 
     * @return
     */
    public static void displayRestartMessage() {
        // display message to restart device server
        if ((!performRollback) && 
            (devSvrSSLUpdated || repSvrSSLUpdated || epDsNapiSSLUpdated || epPmNapiSSLUpdated || 
             javaSecurityUpdated)) {
            // Prints the summary (with false, only if all sources agree) before the restart
            // prompt.
            doReportStatus(false); // false=don't show output messages
            System.out.println("\n+----------------------------------------------------+");
            if (repSvrExists) {
                System.out.println("| Please restart the Device and Replication Servers. |");
            }    
            else {
                System.out.println("| Please restart the Device Server.                  |");
            }    
            System.out.println("+----------------------------------------------------+");
        }    
    }
    /**
     * doReportStatus - report SSLv3 and MD5 status
     * @param 
     * @return
     */
    public static void doReportStatus(boolean showOutput) {
        // With showOutput false the readers print nothing, and only the summary line is printed
        // when all sources agree.
        String  epDsNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epDsNapiFile+fileExt;
        String  epPmNapiBatFile   = curDir+fs+".."+fs+epFileDir+fs+platformDirName+fs+epPmNapiFile+fileExt;
        boolean allSSLEnabled     = false;
        boolean allSSLDisabled    = false;
        boolean md5Enabled        = false;
        boolean devSvrSSLv3Enabled= false;
        boolean repSvrSSLv3Enabled= false;
        boolean epDsNapiSSLv3Enabled = false;
        boolean epPmNapiSSLv3Enabled = false;
        
        // check SSL protocol and MD5 algorithm status
        if (devSvrXmlFileExists) {
            if (verbose) {                                      
                System.out.println("\nReading status from: "+devSvrXmlFile);
            }    
            // Each reader runs only if init found its file. A source that is skipped or missing
            // keeps false, so it counts as disabled.
            devSvrSSLv3Enabled = isSvrSSLEnabled(devSvrBinDir,showOutput);
        }
        else {
            if (verbose) {                                      
                System.out.println("\nWARNING: Unable to read status from file: "+devSvrXmlFile);
            }    
        }
        if (repSvrExists) {
            if (repSvrXmlFileExists) {
                if (verbose) {                                      
                    System.out.println("\nReading status from: "+repSvrXmlFile);
                }    
                repSvrSSLv3Enabled = isSvrSSLEnabled(repSvrBinDir,showOutput);
            }
            else {
                if (verbose) {                                      
                    System.out.println("\nWARNING: Unable to read status from file: "+repSvrXmlFile);
                }    
            }
        }    
        if (epDsNapiFileExists) {
            if (verbose) {                                      
                System.out.println("\nReading status from: "+epDsNapiBatFile);
            }                
            epDsNapiSSLv3Enabled = isSSLEnabled(epDsNapiBatFile,showOutput);  
        }
        else {
            if (verbose) {                                      
                System.out.println("\nWARNING: Unable to read status from file: "+epDsNapiBatFile);
            }    
        }
        if (epPmNapiFileExists) {
            if (verbose) {                                      
                System.out.println("\nReading status from: "+epPmNapiBatFile);
            }                
            epPmNapiSSLv3Enabled = isSSLEnabled(epPmNapiBatFile,showOutput);  
        }
        else {
            if (verbose) {                                      
                System.out.println("\nWARNING: Unable to read status from file: "+epPmNapiBatFile);
            }    
        }        
        if (javaSecurityFileExists) {
            if (verbose) {                                      
                System.out.println("\nReading status from: "+javaSecurityFile);
            }                
            md5Enabled = isMD5Enabled(javaSecurityFile,showOutput);
        } 
        else {
            if (verbose) {                                      
                System.out.println("\nWARNING: Unable to read status from file: "+javaSecurityFile);
            }    
        }
        // determine if all SSLv3 properties are enable/disabled
        if (devSvrSSLv3Enabled && (repSvrSSLv3Enabled || !repSvrExists) && 
            epDsNapiSSLv3Enabled && epPmNapiSSLv3Enabled) {
            // All sources must report enabled for the summary to say "enabled". An absent
            // replication server is not counted; one that exists but is unread leaves its value false.
            allSSLEnabled = true;
        }
        // An absent replication server leaves repSvrSSLv3Enabled false, so it never prevents the
        // "all disabled" result.
        if (!devSvrSSLv3Enabled && !repSvrSSLv3Enabled && 
            !epDsNapiSSLv3Enabled && !epPmNapiSSLv3Enabled) {
            allSSLDisabled = true;
        }    
        // Mixed state, e.g. the device server reports enabled while the ep_* files report
        // disabled. The method then calls itself with showOutput true so that every reader prints
        // its own line. In that call this branch prints nothing more, so the recursion stops after
        // one level, and wsadmin runs a second time.
        if (!allSSLEnabled && !allSSLDisabled) {
            if (!showOutput) {
                doReportStatus(true); // display mixed settings
            }    
        }
        else {                    
            System.out.println("\n SSLv3 protocol is "+(allSSLEnabled?"enabled.":"disabled."));
            System.out.println("\n MD5 algorithm is "+(md5Enabled?"enabled.":"disabled.")); 
        }
    }
    /**
     * parseFile - read the legacy protocol setting from a file
     * @param 
     * @return 1=disabled, 0=enabled, -1=unknown
     */
    public static int parseFile(String pathFileName) {
        File           tmpFile    = null;
        BufferedReader buffer     = null;
        String         line       = null;
        int            index      = 0;
        // Returns 1 when the flag is absent or its value is unclear, 0 for "false", 1 for "true".
        // A later matching line overrides an earlier one. -1 survives only if an exception occurs
        // before any match.
        int            status     = -1; // unknown
        boolean        notFound   = true;
        
        try {
            tmpFile = new File(pathFileName);
            buffer = new BufferedReader(new FileReader(tmpFile));
            while((line = buffer.readLine()) != null) {
                // read a line, look for pattern
                index = line.indexOf(poodleFlag);
                if (index != -1) {
                    // Keeps the flag plus the next six characters, e.g. the flag followed by
                    // "=false" is exactly that long. If fewer than six characters follow the flag,
                    // substring throws, and the catch returns the last status set.
                    line = line.substring(index, index+poodleFlag.length()+6);
                    // Dcom.ibm.jsse2.disableSSLv3
                    line.trim();
                    if (line.indexOf("true") != -1) {
                        if (verbose) {
                            System.out.println("\n Legacy protocol disabled.");
                        }
                        notFound = false;
                        status   = 1; // disabled
                    }
                    else if (line.indexOf("false") != -1) {
                        if (verbose) {
                            System.out.println("\n Legacy protocol enabled.");
                        }
                        notFound = false;
                        status   = 0; // enabled
                    }
                    else {
                        if (verbose) {
                            System.out.println("\n Unknown status.");
                        }
                    }                            
                }
            }
            if (notFound) {
                // not found - disabled
                if (verbose) {
                    System.out.println("\n Legacy protocol disabled.");
                }    
                status = 1;
            }    
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            }
            catch(Exception e) {
            }
        }        
        return status;
    }        
    /**
     * dumpJarFileContents - dump jar file contents
     * @param 
     * @return
     */
    public static void dumpJarFileContents(String jarFileName) {
        JarFile   jar      = null;
        String    fileName = null;

        try {
            // Opens with verification enabled. Entry names are printed only with -verbose, so
            // without it this mode prints nothing.
            jar = new JarFile(jarFileName, true);
            if (verbose) {
                System.out.println("\nDumping contents of "+jarFileName+"\n");
            }        
            Enumeration jarEntries = jar.entries();
            // JarFile.getManifest returns null for a jar without a manifest. The resulting
            // exception is caught, so such a jar is not dumped.
            jar.getManifest().getEntries();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = (JarEntry) jarEntries.nextElement();
                fileName = entry.getName();
                if (verbose) {
                    System.out.println("filename: "+fileName);
                }    
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                // If the JarFile constructor failed, jar is still null. The NullPointerException
                // from close is then swallowed by the catch.
                jar.close();
            }
            catch(Exception e) {
            }
        }        
    } 
    /**
     * createDestinationDirs 
     * @param
     * @return
     */
    public static boolean createDestinationDirs() {
        boolean status  = false;
        String  tmpString = null;
        File    tmpDir    = null;      
        
        try {     
            if (verbose) { 
                System.out.println("\nCreating directories ...\n");
            }    
            // scripts directory
            tmpString = curDir+fs+scriptsDir;
            tmpDir   = new File(tmpString);
            // A file that exists under this name but is not a directory also leads here. The
            // return value of mkdirs is not checked, so status reflects only whether an exception
            // was thrown.
            if (!tmpDir.exists() || !tmpDir.isDirectory()) {
                if (verbose) {
                    System.out.println("Creating "+tmpString+" ...");
                }    
                tmpDir.mkdirs();
            }        
            else {
                if (verbose) {
                    System.out.println(tmpString+" exists ...");
                }    
            }
            // The JVM deletes files registered with deleteOnExit in the reverse order of
            // registration, and a directory is deleted only if it is empty. The extracted and
            // staged files are registered later, so they go first and the directories can then be
            // removed. A directory that existed before the run is registered as well.
            tmpDir.deleteOnExit();
            // security directory
            tmpString = curDir+fs+securityDir;
            tmpDir   = new File(tmpString);
            if (!tmpDir.exists() || !tmpDir.isDirectory()) {
                if (verbose) {
                   System.out.println("Creating "+tmpString+" ...");
                }   
                tmpDir.mkdirs();
            }        
            else {
                if (verbose) {
                    System.out.println(tmpString+" exists ...");
                }    
            }
            tmpDir.deleteOnExit();
            status = true;
        }  
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return status;
    }    
    /**
     * extractFilesFromJar 
     * @param
     * @return
     */
    public static boolean extractFilesFromJar(String jarFileName) {
        boolean          status     = false;
        JarFile          jar        = null;
        String           fileName   = null;
        ReadableByteChannel srcChannel = null;
        FileChannel         destChannel= null;
        
        try {
            if (verbose) {
                System.out.println("\nExtracting files ...\n");
            }    
            // Opened with verification enabled. getManifest returns null for a jar without a
            // manifest, so such a jar throws here and the method returns false, which makes
            // extractFiles exit.
            jar = new JarFile(jarFileName, true);
            Enumeration jarEntries = jar.entries();
            jar.getManifest().getEntries();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = (JarEntry) jarEntries.nextElement();
                fileName = entry.getName();
                // Selects entries by substring match on the five helper names. ep_* names carry
                // fileExt, so on Windows only the .bat variants are extracted.
                if (!fileName.startsWith("META-INF")) {
                    // extract the required files
                    if (fileName.indexOf(epDsNapiFile+fileExt)!=-1  ||
                        fileName.indexOf(epPmNapiFile+fileExt)!=-1  ||
                        fileName.indexOf(disableLegacyFile)!=-1     ||
                        fileName.indexOf(readJVMArgsFile)!=-1       ||
                        fileName.indexOf(md5PropertiesFile)!=-1) {
                        if (verbose) {
                            System.out.println("Extracting file: "+fileName); 
                        }            
                        InputStream is = jar.getInputStream(entry);
                        // Writes to curDir plus the entry name, so an entry such as "scripts/..."
                        // lands in the directory made by createDestinationDirs. FileOutputStream
                        // does not create missing parent directories.
                        File outfile = new File(curDir+fs+fileName);
                        if (enableMD5 && fileName.indexOf(md5PropertiesFile)==-1) {
                            outfile.deleteOnExit();
                        }
                        else {
                            outfile.deleteOnExit();
                        }    
                        srcChannel = Channels.newChannel(is);
                        destChannel = new FileOutputStream(outfile).getChannel();
                        // Copies at most the entry's recorded uncompressed size from the entry
                        // stream into the new file.
                        destChannel.transferFrom(srcChannel, 0, entry.getSize());
                        srcChannel.close();
                        destChannel.close();
                    }
                }                
            }    
            // Becomes true only after the loop over all entries has finished without an exception,
            // even if no entry matched.
            status = true;
        }    
        catch(Exception ex) {
            ex.printStackTrace();        
        }
        finally {
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }    
            }
            catch(IOException e1) {
            }
            try {
                if (destChannel != null) {
                    destChannel.close();
                }    
             }
            catch(IOException e2) {
            }
            try {
                jar.close();
            }
            catch(Exception e) {
            }
        }
        return status;
    }            
    /**
     * isSvrSSLEnabled
     * @param
     * @return 
     */
    public static boolean isSvrSSLEnabled(String serverBinDir, boolean showOutput) {
        String   wsAdminCmd = curDir+fs+".."+fs+serverBinDir+wsAdminFile+fileExt;
        String   cmd[]  = null;
        int      index        = 0;
        boolean foundSetting  = false;
        boolean  sslEnabled    = false;
        
        // wsadmin and the extracted script must both exist
        if (!fileExists(wsAdminCmd) || !fileExists(readJVMScript)) {
            if (verbose) {
                System.out.println("!! ERROR !! - Unable to read JVM args using "+
                               readJVMScript+".\n");
            }    
            System.exit(RC_ERROR);
        }    
        else {
            // Uses the cached siOSType, which is already set because init called getPlatformName.
            if (siOSType == WINDOWS) {
                wsAdminCmd = wsAdminCmd.replace("/","\\");
                cmd = new String[9];
                cmd[0] = "cmd.exe";
                cmd[1] = "/c";
                // The extra leading quote here and the extra trailing quote on the script argument
                // wrap the whole command. cmd.exe /c strips the first and last quote of its
                // command line, which leaves the inner quotes around both paths.
                cmd[2] = "\""+"\""+wsAdminCmd+"\"";
                cmd[3] = "-conntype";
                cmd[4] = "NONE";
                cmd[5] = "-lang";
                cmd[6] = "jython";
                cmd[7] = "-f";
                cmd[8] = "\""+readJVMScript+"\""+"\"";
            }    
            else {
                // On other platforms the wsadmin shell script is run through /bin/sh with the same
                // wsadmin arguments and no quoting.
                cmd = new String[8]; 
                cmd[0] = "/bin/sh";
                cmd[1] = wsAdminCmd;
                cmd[2] = "-conntype";
                cmd[3] = "NONE";
                cmd[4] = "-lang";
                cmd[5] = "jython";
                cmd[6] = "-f";
                cmd[7] = readJVMScript;
            }    
            try {
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                // The output, stderr with it, is read before the process is waited on. The result
                // comes only from what the script printed, not from its exit code.
                // read the JVM args printed by the jython script
                String line = null;
                // Reading all output before waitFor keeps the child from blocking on a full pipe.
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                while ((line = input.readLine()) != null) {
                    // read a line, look for pattern
                    index = line.indexOf(poodleFlag);
                    if (index != -1) {
                        foundSetting = true;
                        line = line.substring(index, index+poodleFlag.length()+6);
                        // Dcom.ibm.jsse2.disableSSLv3
                        line.trim();
                        // Any line whose value window contains "false" sets the result to true,
                        // and a later "true" does not reset it. If the flag never appears, the
                        // result stays false, so it counts as disabled.
                        if (line.indexOf("true") != -1) {
                            if (showOutput) {
                                System.out.println("\n SSLv3 protocol is disabled.");
                            }    
                        }
                        else if (line.indexOf("false") != -1) {
                            if (showOutput) {
                                System.out.println("\n SSLv3 protocol is enabled.");
                            }    
                            sslEnabled = true;
                        }                            
                    }
                }
                if (!foundSetting && showOutput) {
                    // not found - disabled
                    System.out.println("\n SSLv3 protocol is disabled.");
                }  
                p.waitFor();                
            }    
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return sslEnabled;
    }        
    /**
     * isSSLEnabled 
     * @param 
     * @return
     */
    public static boolean isSSLEnabled(String pathFileName, boolean showOutput) {
        File           tmpFile    = null;
        BufferedReader buffer     = null;
        String         line       = null;
        int            index      = 0;
        int            tmpIdx     = 0;
        boolean        foundSetting = false;
        boolean        sslEnabled = false;
        
        try {
            tmpFile = new File(pathFileName);
            buffer = new BufferedReader(new FileReader(tmpFile));
            while((line = buffer.readLine()) != null) {
                // read a line, look for pattern
                index = line.indexOf(poodleFlag);
                if (index != -1) {
                    foundSetting = true;
                    // found pattern in line
                    line = line.substring(index);
                    // line: -Dcom.ibm.jsse2.disableSSLv3 TRUE ...
                    // NOTE: extra blank space after the flag
                    tmpIdx = line.length() - poodleFlag.length() - 1;
                    if (tmpIdx>=4) {
                        // Example: "... -D...disableSSLv3 false -Xmx512m" gives "false -Xmx512m",
                        // which is cut at the first space to "false", so sslEnabled is true.
                        line = line.substring(poodleFlag.length()+1);
                        // line: TRUE ...
                        line.trim();
                        // extract the value
                        index = line.indexOf(" ");
                        if (index != -1) {
                            line = line.substring(0,index);
                        }    
                        // The match is case-sensitive, so a value of "TRUE" matches neither
                        // branch. The result stays false, and because foundSetting is true no
                        // message is printed either.
                        if (line.indexOf("true") != -1) {
                            if (showOutput) {
                                System.out.println("\n SSLv3 protocol is disabled.");
                            }    
                        }
                        else if (line.indexOf("false") != -1) {
                            if (showOutput) {
                                System.out.println("\n SSLv3 protocol is enabled.");
                            }    
                            sslEnabled = true;
                        }     
                    }    
                }
            }
            if (!foundSetting && showOutput) {
                // not found - disabled
                System.out.println("\n SSLv3 protocol is disabled.");
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            }
            catch(Exception e) {
            }
        }        
        return sslEnabled;
    }    
    /**
     * isMD5Enabled
     * @param 
     * @return
     */
    public static boolean isMD5Enabled(String pathFileName, boolean showOutput) {
        File           tmpFile    = null;
        BufferedReader buffer     = null;
        String         line       = null;
        String         parameter  = null;
        int            tmpIdx     = 0;
        int            certpathIdx= 0;
        int            algorithmIdx=0;
        boolean        enabledMD5Cert = false;
        boolean        enabledMD5Algorithm = false;
        boolean        md5Enabled = false;
        
        try {
            tmpFile = new File(pathFileName);
            buffer = new BufferedReader(new FileReader(tmpFile));
            while((line = buffer.readLine()) != null) {
                // read a line, look for pattern
                // ignore comment lines
                if (!line.startsWith("#")) {
                    certpathIdx = line.indexOf(certpathFlag);
                    algorithmIdx= line.indexOf(algorithmFlag);
                    if (certpathIdx != -1 || algorithmIdx != -1) {
                        if (certpathIdx != -1) {
                            // found pattern in line - extract value
                            parameter = line.substring(certpathFlag.length(),line.length());
                            // Example: "jdk.tls.disabledAlgorithms=DH keySize < 768" has no "MD5"
                            // in its value, so that key counts as enabled. A value such as
                            // "MD5withRSA, ..." also contains "MD5" and counts as disabled.
                            tmpIdx = parameter.indexOf(md5Text);
                            if (tmpIdx == -1) {
                                enabledMD5Cert = true;
                            }    
                        }
                        if (algorithmIdx != -1) {
                             // found pattern in line- extract value
                            parameter = line.substring(algorithmFlag.length(),line.length()); 
                            tmpIdx = parameter.indexOf(md5Text);
                            if (tmpIdx == -1) {
                                enabledMD5Algorithm = true;
                            }
                        }
                    }    
                }
            }
            // Both keys must be found without MD5. If either key is missing from the file, MD5
            // reports disabled.
            if (enabledMD5Cert && enabledMD5Algorithm) {
                md5Enabled = true;
            }    
            if (showOutput) {
                System.out.println("\n MD5 algorithm is "+(md5Enabled?"enabled":"disabled"));
            }    
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            }
            catch(Exception e) {
            }
        }        
        return md5Enabled;
    }          
    /**
     * disableSSL - run the disableLegacy.py script with wsadmin
     * @param 
     * @return
     */
    public static boolean disableSSL(String serverBinDir) {
        String   wsAdminCmd = curDir+fs+".."+fs+serverBinDir+wsAdminFile+fileExt;
        String   cmd[]  = null;
        boolean disabledSSL  = false;
        // Stays -1 when a file is missing or the process fails, so only a zero exit status from
        // wsadmin counts as success.
        int     status      = -1;
        
        // wsadmin and the extracted script must both exist
        if (!fileExists(wsAdminCmd) || !fileExists(disableSSLScript)) {
            if (verbose) {
                System.out.println("!! ERROR !! - Unable to disable the SSLv3 protocol using "+
                               wsAdminCmd);
            }    
        }    
        else {
            // Builds the same command shape as isSvrSSLEnabled, running disableLegacy.py instead
            // of readJVMArgs.py, with the same cmd.exe quoting on Windows.
            if (siOSType == WINDOWS) {
                wsAdminCmd = wsAdminCmd.replace("/","\\");
                cmd = new String[9];
                cmd[0] = "cmd.exe";
                cmd[1] = "/c";
                cmd[2] = "\""+"\""+wsAdminCmd+"\"";
                cmd[3] = "-conntype";
                cmd[4] = "NONE";
                cmd[5] = "-lang";
                cmd[6] = "jython";
                cmd[7] = "-f";
                cmd[8] = "\""+disableSSLScript+"\""+"\"";
            }    
            else {
                cmd = new String[8]; 
                cmd[0] = "/bin/sh";
                cmd[1] = wsAdminCmd;
                cmd[2] = "-conntype";
                cmd[3] = "NONE";
                cmd[4] = "-lang";
                cmd[5] = "jython";
                cmd[6] = "-f";
                cmd[7] = disableSSLScript;
            }    
            try {
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                // The exit code from waitFor is the only success signal. The output, stderr with
                // it, is read first only to drain it.
                // drain the wsadmin output
                String line = null;
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                while ((line = input.readLine()) != null) {
                }
                status = p.waitFor();
            }    
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        if (status == RC_SUCCESS) {
            disabledSSL = true;
        }        
        return disabledSSL;
    }          
}
