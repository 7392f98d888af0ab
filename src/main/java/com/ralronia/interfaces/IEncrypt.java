/*
 * Declares what a symmetric module offers: generation of keys, IVs and GCM specs, encryption, and
 * decryption of either a composite message or raw cipher text with an explicit spec.
 */
package com.ralronia.interfaces;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

// @TODO: Separate encrypt, decrypt, key, iv and tag generation into another interface
public interface IEncrypt {
    AlgorithmParameterSpec getParameterSpec();
    byte[] encrypt (String encryptionAlgorithm, byte[] message, SecretKey key, GCMParameterSpec spec, byte[] aadData);
    byte[] encrypt (String encryptionAlgorithm, SecretKey key, byte[] message, int ivSize, int tagBitLength, byte[] aadData);
    SecretKey keyGen(String keyLength, String algorithm);
    byte[] genIv(int size);
    GCMParameterSpec genGCM(int tagLength, byte[] iv);
    /**
     * Takes no arguments, so it builds its output from state the implementation kept from earlier
     * calls such as encrypt.
     */
    byte[] composeCipherMessage();
    void decomposeCipherMessage(byte[] cipherBuffer);
    byte[] decrypt(byte[] cipherMessage, SecretKey key, String algorithm, byte[] aaData);
    byte[] decrypt(String transformationString, byte[] encryptedMessage, SecretKey key, AlgorithmParameterSpec paramSpec, byte[] aadData);
}
