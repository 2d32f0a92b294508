/*
 * Stand-in for the MyPubli ad server, which can't be had here. It answers any GET or POST with the
 * file under FOLDER that the request's path names (its query left off; 404 when there is none),
 * and prints each request's method, path and body.
 *
 * Run: java stubs/PubliServer.java PORT FOLDER
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PubliServer
{
    public static void main(String[] args) throws IOException
    {
        final File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);

        server.createContext("/", (HttpExchange exchange) ->
        {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path + " " + body);

            File file = new File(folder, path);
            byte[] data = (file.isFile() ? Files.readAllBytes(file.toPath()) : null);
            exchange.sendResponseHeaders((data == null) ? 404 : 200, (data == null) ? -1 : data.length);
            if (data != null)
            {
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
            exchange.close();
        });
        server.start();
        System.out.println("PubliServer listening on port " + args[0]);
    }
}
