package com.fenvetro.mobtr.api;

/**
 * <code>MarshallerParams</code> class specifies parameters of a <code>Marshaller</code>.
 * Parameters may include <code>Marshaller</code> serialization and serialization encryption parameters.
 */
public class MarshallerParams {

    // ========== static fields ==========
        public static final String SERIALIZATION_PROPERTY = "serialization";
        public static final String ENCRYPTION_PROPERTY = "encryption";
        public static final String KEY_PROPERTY = "key";
        public static final String SERIALIZATION_CUSTOM = "CUSTOM";
        public static final String SERIALIZATION_OBJECT = "OBJECT";
        /**
         * This value parses into framework OBJECT with compression JZLIB.
         */
        public static final String SERIALIZATION_OBJECT_JZLIB = "OBJECT/JZLIB";
        /**
         * This has the same value as ENCRYPTION_AES256.
         */
        public static final String BLOCK_ENCRYPTION_AES256 = "AES256";
        public static final String SERIALIZATION_COMPRESSION_JZLIB = "JZLIB";
        public static final String ENCRYPTION_RSA_AES256 = "RSA/AES256";
        public static final String ENCRYPTION_AES256 = "AES256";
        
        public static final String ENCRYPTION_NONE = "NONE";
        public static final String DEFAULT_SERIALIZATION = SERIALIZATION_OBJECT;
    public static final String DEFAULT_ENCRYPTION = ENCRYPTION_RSA_AES256;

    
    // ========== instance fields ==========
    private String serialization_framework;
    private String serialization_version;
    private String serialization_compression;

    private String key_encryption; 
    private String block_encryption; 
    private String key;

    // ========== constructor ==========
    public MarshallerParams() {}
    
    // ========== public instance methods ==========
    
    /**
     * Returns full name of the serialization method which include
     * framework name, framework version and serialization compression method.
     *
     * @return full name of the serialization method.
     */
    public String getSerialization() {
        // The inverse of setSerialization. For example, OBJECT, 1.0 and JZLIB give
        // "OBJECT-1.0/JZLIB". When nothing has been set, the result is null. A null framework with
        // a non-null version produces the text "null-...".
        String result = serialization_framework;
        if (serialization_version != null)
            result += "-" + serialization_version;
        if (serialization_compression != null)
            result += "/" + serialization_compression;
        return result;
    }

    /**
     * Returns framework name (for instance, OBJECT).
     *
     * @return framework name.
     */
    public String getSerializationFramework() {
        return serialization_framework;
    }

    /**
     * Returns serialization framework version (for instance, 1.0). May be null.
     *
     * @return serialization framework version.
     */
    public String getSerializationVersion() {
        return serialization_version;
    }

    /**
     * Returns serialization compression method (for instance, JZLIB).
     *
     * @return serialization compression method.
     */
    public String getSerializationCompression() {
        return serialization_compression;
    }

    /**
     * Set serialization parameters by full name for serialization method.
     *
     * Parameter has a format like:
     * [serialization_framework[-serialization_version]][/serialization_compression]
     * \                                               /
     *  \                                             /
     *   serialization_framework[-serialization_version]
     *
     * @param serialization full name of the serialization method.
     */
    public void setSerialization(String serialization) {
        // Null is treated like "", which gives framework "" with version and compression null. The
        // first '/' splits off the compression, and the first '-' before it splits off the
        // version. For example, "A-1-2/Z" gives A, "1-2", Z, and "/JZLIB" gives framework "".
        if (serialization == null) serialization = "";
        int i = serialization.indexOf('/');
        String part = i >= 0 ? serialization.substring(0, i) : serialization;
        serialization_compression = i >= 0 ? serialization.substring(i + 1) : null;
        i = part.indexOf('-');
        serialization_framework = i >= 0 ? part.substring(0, i) : part;
        serialization_version = i >= 0 ? part.substring(i + 1) : null;
    }

    /**
     * Set serialization parameters by framework name, framework version and
     * serialization compression method separately.
     *
     * @param framework name of the framework.
     * @param version version of the framework. May be null.
     * @param compression compression method.
     */
    public void setSerialization(String framework, String version, String compression) {
        // The framework is required, while version and compression may be null.
        if (framework == null) throw new NullPointerException();
        this.serialization_framework = framework;
        this.serialization_version = version;
        this.serialization_compression = compression;
    }

    
    /**
     * Returns full name of the encryption, which is combination
     * of the key encryption and the data encryption.
     *
     * @return full name of the encryption.
     */
    public String getEncryption() {
        // For example, RSA and AES256 give "RSA/AES256". Without a key encryption, the result is
        // the block encryption alone.
        return key_encryption == null ?
                block_encryption :
                (key_encryption + "/" + block_encryption);
    }

    /**
     * Returns Block Encryption algorithm used by <code>Marshaller</code>
     * (for instance, AES256). May be <code>NONE</code>.
     * @return Block Encryption algorithm.
     */
    public String getBlockEncryption() {
        return block_encryption;
    }

    /**
     * Returns Key Encryption algorithm used by <code>Marshaller</code>
     * (for instance, RSA). May be <code>null</code>.
     * @return Key Encryption algorithm or <code>null</code>.
     */
    public String getKeyEncryption() {
        return key_encryption;
    }

    /**
     * Sets encryption as full name for all encryption methods.
     *
     * Parameter has a format like:
     * [key_encryption_method/]block_encryption_method
     *
     * @param encryption name of the encryption.
     */
    public void setEncryption(String encryption) {
        // The first '/' separates key from block encryption. "RSA/AES256" gives RSA and AES256,
        // "AES256" gives a null key encryption, and null gives block "" with a null key
        // encryption.
        if (encryption == null) encryption = "";
        int i = encryption.indexOf('/');
        block_encryption = i >= 0 ? encryption.substring(i + 1) : encryption;
        key_encryption = i >= 0 ? encryption.substring(0, i) : null;
    }

    /**
     * Returns encryption key, that is used by <code>Marshaller</code> for
     * serialization encryption. May be <code>null</code>.
     * @return encryption key or <code>null</code>.
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets encryption key, that is used by <code>Marshaller</code> for
     * serialization encryption. May be <code>null</code>.
     * @param key encryption key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns string representation of these parameters.
     *
     * @return string representation of these parameters.
     */
    public String toString() {
        return "MarshallerParams{" +
            "serializatoin=" + getSerialization() + ", " +
            "encryption=" + getEncryption() + ", " +
            "key=" + key + "}";
    }
}
