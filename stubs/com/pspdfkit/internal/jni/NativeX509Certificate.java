// Stand-in for the native PDF engine, which can't be had: an X.509 certificate, read with the JDK.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public final class NativeX509Certificate {
    @NonNull private final X509Certificate certificate;

    private NativeX509Certificate(@NonNull X509Certificate certificate) {
        this.certificate = certificate;
    }

    /** The certificates in the DER or PEM data; empty when the data can't be read. */
    @NonNull
    public static ArrayList<NativeX509Certificate> createFromData(@NonNull byte[] data, @NonNull EnumSet<NativeX509ParseOptions> options) {
        ArrayList<NativeX509Certificate> certificates = new ArrayList<>();
        try {
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data))) {
                NativeX509Certificate read = new NativeX509Certificate((X509Certificate) certificate);
                if (!read.isCACertificate() || options.contains(NativeX509ParseOptions.ALLOWCACERTIFICATES)) certificates.add(read);
            }
        } catch (CertificateException e) {
            certificates.clear();
        }
        return certificates;
    }

    @NonNull
    X509Certificate certificate() {
        return certificate;
    }

    @NonNull
    public NativePublicKey getPublicKey() {
        return new NativePublicKey(certificate.getPublicKey());
    }

    @Nullable
    public String getIssuerCN() {
        return commonName(getIssuerDN());
    }

    @NonNull
    public String getIssuerDN() {
        return certificate.getIssuerX500Principal().getName();
    }

    @Nullable
    public String getSubjectCN() {
        return commonName(getSubjectDN());
    }

    @NonNull
    public String getSubjectDN() {
        return certificate.getSubjectX500Principal().getName();
    }

    /** The serial number as hexadecimal text. */
    @NonNull
    public byte[] getSerialNumber() {
        return certificate.getSerialNumber().toString(16).toUpperCase().getBytes(StandardCharsets.UTF_8);
    }

    public boolean isSelfSigned() {
        try {
            certificate.verify(certificate.getPublicKey());
            return certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal());
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public boolean isCACertificate() {
        return certificate.getBasicConstraints() >= 0;
    }

    @NonNull
    public Date getValidFrom() {
        return certificate.getNotBefore();
    }

    @NonNull
    public Date getValidUntil() {
        return certificate.getNotAfter();
    }

    @Nullable
    private static String commonName(String distinguishedName) {
        try {
            for (Rdn rdn : new LdapName(distinguishedName).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) return rdn.getValue().toString();
            }
        } catch (InvalidNameException ignored) {
            // No common name can be read.
        }
        return null;
    }
}
