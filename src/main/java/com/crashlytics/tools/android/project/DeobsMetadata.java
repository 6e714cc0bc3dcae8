package com.crashlytics.tools.android.project;

import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class DeobsMetadata {

    static final String DEOBS_DATA_EXTENSION = ".meta";
    static final String DEOBS_EXTENSION = ".zip";
    /**
     * These keys serve both as the JSON field names in the metadata file and as the parameter
     * names returned by toMap.
     */
    static final String PARAM_BUILD_ID = "resource[uuid]";
    static final String PARAM_DEOBS_FILE = "resource[file]";
    static final String PARAM_OBFUSCATOR_ID = "resource[vendor]";
    static final String PARAM_OBFUSCATOR_VERSION = "resource[vendor_version]";
    static final String PARAM_PACKAGE = "resource[bundle_identifier]";
    static final String PARAM_VERSION_CODE = "resource[version_number]";
    static final String PARAM_VERSION_NAME = "resource[short_version_number]";

    private String _obfuscatorId = null;
    private String _obfuscatorVersion = null;
    private String _packageId = null;
    /**
     * Zero means an unknown version code. It is the initial value and also what is used when a
     * manifest or metadata file has none.
     */
    private int _versionCode = 0;
    private String _versionName = null;
    private String _buildId;

    public DeobsMetadata() {
    }

    public DeobsMetadata(String buildId, File manifestFile) throws IOException {
        this._buildId = buildId;
        ManifestData manifest = DefaultManifestData.createManifest(manifestFile);
        this._packageId = manifest.getPackage();
        Integer versionCode = manifest.getVersionCodeOrNull();
        // A manifest without a version code is treated as version 0 rather than failing, matching
        // load.
        if (versionCode == null) {
            DeveloperTools.logD("Crashlytics did not find a version code and is interpreting it to be 0 by default");
            this._versionCode = 0;
        }
        else {
            this._versionCode = versionCode;
        }
        this._versionName = manifest.getVersionName();
    }

    public String getBuildId() {
        return _buildId;
    }

    public String getObfuscatorId() {
        return _obfuscatorId;
    }

    public String getObfuscatorVersion() {
        return _obfuscatorVersion;
    }

    public String getPackageId() {
        return _packageId;
    }
    
    public int getVersionCode() {
        return _versionCode;
    }

    public String getVersionName() {
        return _versionName;
    }

    /**
     * Replaces every field with the values from a file written by store. A key missing from the
     * file sets its field to null, except the version code, which becomes 0.
     */
    public void load(File metadataFile) throws IOException {
        JSONParser parser = new JSONParser();
        JSONObject metadataJson = null;
        FileReader metadataFileReader = new FileReader(metadataFile);
        try {
            metadataJson = (JSONObject)parser.parse(metadataFileReader);
        } catch (ParseException e) {
            // A malformed file is reported as an IOException, so callers handle only one exception
            // type. The finally block closes the reader in both outcomes.
            throw new IOException("Exception while parsing JSON file: " + metadataFile, e);
        } finally {
            metadataFileReader.close();
        }
        this._buildId = (String)metadataJson.get(PARAM_BUILD_ID);
        this._packageId = (String)metadataJson.get(PARAM_PACKAGE);

        // handle potential missing version code in the metadata
        String versionCodeText = (String)metadataJson.get(PARAM_VERSION_CODE);
        // The version code is stored as text because toMap writes it with Integer.toString. For
        // example, "42" is read back as 42.
        if (versionCodeText == null) {
            DeveloperTools.logD("Crashlytics did not find a version code and is interpreting it to be 0 by default");
            this._versionCode = 0;
        }
        else {
            this._versionCode = Integer.parseInt(versionCodeText);
        }
        this._versionName = (String)metadataJson.get(PARAM_VERSION_NAME);
        this._obfuscatorId = (String)metadataJson.get(PARAM_OBFUSCATOR_ID);
        this._obfuscatorVersion = (String)metadataJson.get(PARAM_OBFUSCATOR_VERSION);
    }

    public void setBuildId(String buildId) {
        this._buildId = buildId;
    }

    public void setObfuscatorId(String obfuscatorId) {
        this._obfuscatorId = obfuscatorId;
    }

    public void setObfuscatorVersion(String obfuscatorVersion) {
        this._obfuscatorVersion = obfuscatorVersion;
    }

    public void setPackageId(String packageId) {
        this._packageId = packageId;
    }

    public void setVersionCode(int versionCode) {
        this._versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this._versionName = versionName;
    }

    /**
     * Writes toMap as one flat JSON object, overwriting the file, so load finds the same keys
     * later.
     */
    public void store(File metadataFile) throws IOException {
        JSONObject metadataJson = new JSONObject();
        for (Map.Entry<String, String> kv : toMap().entrySet()) {
            metadataJson.put(kv.getKey(), kv.getValue());
        }
        FileWriter metadataFileWriter = new FileWriter(metadataFile);
        metadataFileWriter.write(metadataJson.toJSONString());
        metadataFileWriter.close();
    }

    /**
     * Null string fields are left out instead of being mapped to null. The version code is added
     * every time, so a new empty instance yields a single entry: resource[version_number] mapped
     * to "0".
     */
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<String, String>();
        if (this._buildId != null) {
            params.put(PARAM_BUILD_ID, this._buildId);
        }
        if (this._obfuscatorId != null) {
            params.put(PARAM_OBFUSCATOR_ID, this._obfuscatorId);
        }
        if (this._obfuscatorVersion != null) {
            params.put(PARAM_OBFUSCATOR_VERSION, this._obfuscatorVersion);
        }
        if (this._packageId != null) {
            params.put(PARAM_PACKAGE, this._packageId);
        }
        params.put(PARAM_VERSION_CODE, Integer.toString(this._versionCode));
        if (this._versionName != null) {
            params.put(PARAM_VERSION_NAME, this._versionName);
        }
        return params;
    }

}
