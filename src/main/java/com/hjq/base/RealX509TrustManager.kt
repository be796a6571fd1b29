/*
 * Checks server certificates against a pinned one. checkServerTrusted rejects empty chains and any
 * auth type other than ECDHE_RSA, runs the platform's default trust managers, and then compares
 * the leaf certificate's public key, subject and issuer with a certificate read from the app's
 * assets. Any mismatch throws CertificateException, which ends the handshake. getSSLSocketFactory
 * wraps a fresh instance in a TLS context.
 */
package com.hjq.base

import com.blankj.utilcode.util.Utils
import java.io.IOException
import java.math.BigInteger
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class RealX509TrustManager : X509TrustManager {
    /**
     * 该过程验证：
     * 1. 判断证书链中证书个数；
     * 2. 拿到证书，拿到信任的证书链，与服务器证书进行比对；
     * 3. 比对公钥、证书主题和发行者信息；
     *
     * @param chain    服务端返回的证书列表
     * @param authType 证书类型
     * @throws CertificateException
     */
    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        if (null == chain) {
            throw CertificateException("checkServerTrusted: X509Certificate array is null")
        }
        if (!(chain.isNotEmpty())) {
            throw CertificateException("checkServerTrusted: X509Certificate is empty")
        }
        // authType must be exactly ECDHE_RSA, so any other value, such as RSA, fails here.
        if (!(null != authType && authType == "ECDHE_RSA")) {
            throw CertificateException("checkServerTrusted: AuthType is not ECDHE_RSA")
        }

        //获取默认的Factory，具体加载的keyStore文件
        try {
            val tmf = TrustManagerFactory.getInstance("X509")
            //系统默认的KeyStore,存放的证书是受信任的
            tmf.init(null as KeyStore?)
            // A CertificateException from a default trust manager is not caught below and
            // propagates. Only failures in setting up the factory are logged and skipped.
            for (trustManager in tmf.trustManagers) {
                //认证证书
                (trustManager as X509TrustManager).checkServerTrusted(chain, authType)
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }

        //读取本地证书
        var certificate: X509Certificate? = null
        val cerName = "baidu.cer"
        var subjectDN = ""
        var issuerDN = ""
        var localPublicKey = ""
        try {
            val cf = CertificateFactory.getInstance("X.509")
            // A CertificateException from generateCertificate is not caught here and ends the
            // check; only IOException is logged.
            val open = Utils.getApp().baseContext.assets.open(cerName)
            //从流中获取已认证过的证书
            certificate = cf.generateCertificate(open) as X509Certificate
            //获取公钥
            localPublicKey = BigInteger(1, certificate.publicKey.encoded).toString(16)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (null != certificate) {
            subjectDN = certificate.subjectDN.name  //获取证书主题
            issuerDN = certificate.issuerDN.name    //获取证书发行者信息

        }
        // Only the first chain entry, the server's own certificate, is pinned; intermediates are
        // checked only by the default trust managers above.
        val certificate1 = chain[0]
        //服务器端返回的公钥
        val s = BigInteger(1, certificate1.publicKey.encoded).toString(16)
        if (localPublicKey != s) {
            throw CertificateException("server's PublicKey is not equals to client's PublicKey")
        }
        if (subjectDN != certificate1.subjectDN.name) {
            throw CertificateException("server's subject is not equals to client's subject")
        }
        if (issuerDN != certificate1.issuerDN.name) {
            throw CertificateException("server's issuser is not equals to client's issuser")
        }
    }

    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {

    }

    /**
     * 返回证书数组
     *
     * @return 证书数组
     */
    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return emptyArray()
    }


    /**
     * 获取SocketFactory
     */
    @Throws(NoSuchAlgorithmException::class, KeyManagementException::class)
    fun getSSLSocketFactory(): SSLSocketFactory {
        // Each call creates a new context with a new trust manager and random source; nothing is
        // cached.
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf<TrustManager>(RealX509TrustManager()), SecureRandom())
        return context.socketFactory
    }
}
