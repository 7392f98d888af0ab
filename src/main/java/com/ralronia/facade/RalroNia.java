/*
 * Offers one entry point to a crypto module chosen by name through CryptoFactory in the
 * constructor, and each method forwards to that module. getParameterSpec returns the spec the
 * module last stored, which the five-argument decrypt needs for raw cipher text.
 */
package com.ralronia.facade;

import com.ralronia.factory.CryptoFactory;
import com.ralronia.interfaces.IEncrypt;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class RalroNia {
    CryptoFactory factory = new CryptoFactory();
    IEncrypt module = null;
    public RalroNia(String algorithm) {
        module = factory.getmodule(algorithm);
    }

    public byte [] encrypt(String encAlgorithm, SecretKey key, byte message[], int ivSize, int tagBitLength, byte aadData[]) {
        return module.encrypt (encAlgorithm, key, message, ivSize, tagBitLength, aadData);
    }

    public byte [] decrypt(String decAlgorithm, SecretKey key, byte encryptedMessage[], byte aadData[]) {
        // The decAlgorithm argument is not passed on; null goes in its place, so the module uses
        // its default transformation.
        return module.decrypt(encryptedMessage, key, null, aadData);
    }

    public AlgorithmParameterSpec getParameterSpec() {
        return module.getParameterSpec();
    }

    public SecretKey keyGen(String keyLength, String algorithm) {
        return module.keyGen(keyLength, algorithm);
    }

    public byte [] decrypt(String transformationString, byte[] cipherText, SecretKey key, AlgorithmParameterSpec spec, byte [] aadData) {
        return module.decrypt(transformationString, cipherText, key, spec, aadData);
    }

}
