package myobfuscated;

/** A server setting held by WeweApplication (primaryConfig, secondaryConfig); only its presence is read. */
public class ServerConfig {
}
