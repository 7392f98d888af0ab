/*
 * Maps a name to a module; every name falls through to the default branch, so each call returns
 * the shared SecureGCM instance.
 */
package com.ralronia.factory;

import com.ralronia.interfaces.IEncrypt;
import com.ralronia.symmetric.SecureGCM;

public class CryptoFactory {
    IEncrypt cryptoModule = null;

    public IEncrypt getmodule (String algoType) {
        switch (algoType) {
            case "aesgcm":
            case "AESGCM":
            default:
                cryptoModule = SecureGCM.getInstance();
        }
        return cryptoModule;
    }
}
