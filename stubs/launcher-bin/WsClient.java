// Stand-in for the websocket side of the launcher's client and of the game (host programs; not available here):
// java WsClient.java ws://127.0.0.1:8080/communication/<userId> prints each message the launcher sends and sends
// each line typed on standard input (e.g. a game request as JSON); it closes 2 s after the end of input and the
// last message.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.CompletionStage;

public class WsClient {
    public static void main(String[] args) throws Exception {
        StringBuilder part = new StringBuilder();
        long[] lastSeen = {System.currentTimeMillis()};
        WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(args[0]), new WebSocket.Listener() {
            @Override
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                part.append(data);
                if (last) {
                    System.out.println(part);
                    lastSeen[0] = System.currentTimeMillis();
                    part.setLength(0);
                }
                webSocket.request(1);
                return null;
            }
        }).join();
        System.out.println("connected to " + args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) socket.sendText(line, true).join();
        }
        lastSeen[0] = Math.max(lastSeen[0], System.currentTimeMillis());
        while (System.currentTimeMillis() - lastSeen[0] < 2000) {
            Thread.sleep(100);
        }
        socket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
    }
}
