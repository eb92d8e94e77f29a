// Stand-in for the update server: a small HTTP server on this machine that answers each request
// with the file of the same name that it finds in its folder. The program reaches it through
// Java's standard proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so the
// program's update address stays as it is. Run: java -cp target/test-classes stubs.UpdateServer
// PORT FOLDER
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer
{
    /**
     * Start the server.
     * @param port the port, 0 for any free one
     * @param folder the folder whose files it serves
     * @return the running server
     */
    public static HttpServer start(int port, final File folder) throws IOException
    {
        HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange ->
            {
                String path = exchange.getRequestURI().getPath();
                File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(body);
                }
            });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "."));
        System.out.println("serving " + (args.length > 1 ? args[1] : ".") + " on port "
            + server.getAddress().getPort());
    }
}
