/*
 * Fixed names for the JAR manifest: the META-INF directory, the manifest path built from it, the
 * Name: attribute prefix, and the digest attribute names.
 */
package at.bdc.mbsV6.jar;

// This class summarizes all the important Strings needed to read a manifest file.

final class ManifestConstants {

  public static final String metaInfDirectory           = "META-INF";

  public static final String manifestPath               = metaInfDirectory + "/MANIFEST.MF";

  public static final String nameAttribute              = "Name: ";

  public static final String md2Digest                  = "MD2-Digest";

  public static final String md4Digest                  = "MD4-Digest";

  public static final String md5Digest                  = "MD5-Digest";

  public static final String ripemd128Digest            = "RIPEMD128-Digest";

  public static final String ripemd160Digest            = "RIPEMD160-Digest";

  /**
   * JarVerifier.getDigest strips the -Digest suffix, so this name becomes the algorithm name SHA1
   * that is passed to MessageDigest.getInstance.
   */
  public static final String sha1Digest                 = "SHA1-Digest";

  public static final String sha256Digest               = "SHA256-Digest";

  public static final String sha384Digest               = "SHA384-Digest";

  public static final String sha512Digest               = "SHA512-Digest";

  public static final String tigerDigest                = "Tiger-Digest";

}
