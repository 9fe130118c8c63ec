/*
 * Stand-in for the company's SFTP server of payslips ("boletas"), which TabFragment4 reaches with
 * JSch (Downloader_Sofia, Downloader_indatta: cd /usersftp/SOFIA or /usersftp/INDATTA, get
 * <file>.PDF). A real SFTP server, Apache MINA SSHD (sshd-core with sshd-sftp), on 127.0.0.1 over
 * a local folder: that folder is the "/" the client sees, so /usersftp/SOFIA/x.PDF is the file
 * <folder>/usersftp/SOFIA/x.PDF. Password authentication with one user and password; the host key
 * is generated at start and kept in memory, and knownHosts() gives its known_hosts line, which
 * the client checks (TabFragment4 reads it from the file of the setting rhmovil.sftp.knownhosts).
 *
 * Its folder for the start and the tests is stubs/standin/sftp (relative to the working directory,
 * the project root), which holds the payslips <NIT padded to 6 with zeros><yyyyMM>.PDF.
 */
package standin;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyPair;
import java.nio.file.Paths;
import java.util.Collections;

public class SftpStandIn {

    public static final Path CARPETA = Paths.get("stubs", "standin", "sftp");

    private final SshServer server;

    private SftpStandIn(SshServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 over carpeta; port 0 takes a free port. */
    public static SftpStandIn start(int port, Path carpeta, String usuario, String clave) throws IOException {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());   // no file: made in memory
        sshd.setPasswordAuthenticator((u, p, sesion) -> usuario.equals(u) && clave.equals(p));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(carpeta.toAbsolutePath()));
        sshd.start();
        return new SftpStandIn(sshd);
    }

    public int port() {
        return server.getPort();
    }

    /** The known_hosts line of this server: "[127.0.0.1]:<port> <key type> <key>". */
    public String knownHosts() throws Exception {
        KeyPair clave = server.getKeyPairProvider().loadKeys(null).iterator().next();
        return "[127.0.0.1]:" + port() + " " + PublicKeyEntry.toString(clave.getPublic());
    }

    public void stop() throws IOException {
        server.stop(true);
    }
}
