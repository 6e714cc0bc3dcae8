/*
 * Builds a marshaller from parameters by stacking optional stream layers over two empty base
 * flyweights. It fills in missing encryption and serialization settings first. Encryption wraps
 * the bases, and compression then wraps encryption. The chosen marshaller receives the resulting
 * input and output chains. The session key is kept in params, so params is both read and updated.
 */
package com.fenvetro.mobtr.api.io;

import org.bouncycastle.crypto.CipherKeyGenerator;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import com.fenvetro.mobtr.api.Marshaller;
import com.fenvetro.mobtr.api.MarshallerFactory;
import com.fenvetro.mobtr.api.MarshallerParams;
import com.fenvetro.mobtr.api.UnsupportedMarshallerParamsException;
import com.fenvetro.mobtr.api.crypto.AsymmetricCipher;
import com.fenvetro.mobtr.api.crypto.AsymmetricCipherFactory;
import com.fenvetro.mobtr.api.crypto.CipherOutputStream;
import com.fenvetro.mobtr.api.zip.CompressFactory;

import java.security.SecureRandom;

public class DefaultMarshallerFactory extends MarshallerFactory {

    public Marshaller createMarshaller(MarshallerParams params) throws UnsupportedMarshallerParamsException {
        // Missing settings come from system properties or built-in defaults and are written back
        // into params, which the caller therefore sees changed.
        if (params.getEncryption() == null)
            params.setEncryption(getSystemPropertyWithDefault("marshaller.encryption", "RSA/AES256"));
        if (params.getSerialization() == null)
            params.setSerialization(getSystemPropertyWithDefault("marshaller.serialization", "OBJECT"));
        // Parse marshaller parameters and wrap flywieght streams with corresponding algorithms
        FlyweightInputStream in = new FlyweightInputStream();
        FlyweightOutputStream out = new FlyweightOutputStream();

        String encryption = params.getEncryption();
        String block_encryption = params.getBlockEncryption();
        String serialization_framework = params.getSerializationFramework();
        String serialization_compression = params.getSerializationCompression();

        // Block encryption is checked only when encryption is not NONE, and any value other than
        // AES256 is rejected.
        if (!"NONE".equals(encryption)) {
            if (!"AES256".equals(block_encryption))
                throw new UnsupportedMarshallerParamsException("encryption=" + encryption);
            AsymmetricCipher asymmetric_cipher = AsymmetricCipherFactory.createAsymmetricCipher(params.getKeyEncryption());

            byte[] key_bytes_src;

            // Without a key, a fresh 256-bit AES key is made, encrypted with the asymmetric cipher
            // and stored in params as hex. A later call with the same params decrypts it back, so
            // both sides share one key.
            if (params.getKey() == null) {
                // First invocation -- generate key
                CipherKeyGenerator key_gen = new CipherKeyGenerator();
                key_gen.init(new KeyGenerationParameters(new SecureRandom(), 256));
                key_bytes_src = key_gen.generateKey();
                byte[] key_bytes_enc = asymmetric_cipher.encrypt(key_bytes_src);
                params.setKey(new String(Hex.encode(key_bytes_enc)));
            } else {
                byte[] key_bytes_enc = Hex.decode(params.getKey());
                key_bytes_src = asymmetric_cipher.decrypt(key_bytes_enc);
            }
            KeyParameter kp = new KeyParameter(key_bytes_src);
            in = new ChainedInputStream(new SuckingCipherInputStream(in, createAESBlockCipher(), kp), in);
            out = new ChainedOutputStream(new CipherOutputStream(out, createAESBlockCipher(), kp), out);
        }

        // Compression wraps the cipher layer, so outgoing data is compressed before it is
        // encrypted, and incoming data is decrypted before it is inflated.
        if (serialization_compression != null) {
            if (!"JZLIB".equals(serialization_compression))
                throw new UnsupportedMarshallerParamsException("compression=" + serialization_compression);
            in = new ChainedInputStream(CompressFactory.createInputStream(2, in), in);   // JZLIB
            out = new ChainedOutputStream(CompressFactory.createOutputStream(2, out), out);   // JZLIB
        }

        Marshaller marshaller;
        if ("OBJECT".equals(serialization_framework))
            marshaller = new ObjectMarshaller(params, in, out);
        else if (serialization_framework.startsWith("CUSTOM"))
            marshaller = new CustomMarshaller(params, in, out);
        else
            throw new UnsupportedMarshallerParamsException("serialialization=" + serialization_framework);
        return marshaller;
    }

    /**
     * A new cipher is built for each stream because padded block ciphers keep per-stream state.
     */
    private static PaddedBufferedBlockCipher createAESBlockCipher() {
        return new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESFastEngine()));
    }

    private static String getSystemPropertyWithDefault(String name, String dflt) {
        String value = System.getProperty(name);
        if (value == null)
            value = dflt;
        return value;
    }
}
