// Stand-in for the company's LDAP directory (people, their managers and phone numbers, groups); the real one can't be had.
package ldapdirectory;

import java.io.FileInputStream;
import java.io.InputStream;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

/**
 * An LDAP directory held in memory, on every address of its machine, read from an LDIF file:
 * directory.ldif shipped
 * beside this class (the community server's users under ou=bluepages,o=example.com, groups under
 * ou=memberlist,ou=groups,o=example.com) unless another is given. Any attribute is taken as it is
 * (no schema), as the company directory holds attributes of its own.
 */
public class LdapDirectory {

	public static final String BASE = "o=example.com"; //$NON-NLS-1$

	/** Started with [port] [LDIF file]; the port defaults to 10389. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10389;
		InputStream ldif = args.length > 1 ? new FileInputStream(args[1]) : LdapDirectory.class.getResourceAsStream("directory.ldif"); //$NON-NLS-1$
		InMemoryDirectoryServer server = start(port, ldif);
		System.out.println("LDAP directory on ldap://127.0.0.1:" + server.getListenPort() + "/" + BASE); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Starts the directory on the port (0: any free one) with the entries of the LDIF. */
	public static InMemoryDirectoryServer start(int port, InputStream ldif) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", null, port, null)); //$NON-NLS-1$
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, new LDIFReader(ldif));
		server.startListening();
		return server;
	}
}
