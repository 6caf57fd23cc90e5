/*
 * Posts an XML body to the news server and feeds the reply to SAX listeners on a response root.
 * Callers set body and attach listeners under root for the elements they want. They then call
 * execute, which wraps body in a request element, or send, which posts body as it stands. send
 * itself collects message elements into the static messages list, which every request shares.
 */
package app.orders.net;

import android.sax.Element;
import android.sax.RootElement;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.net.exception.ResponseException;
import com.evsanor.pressreader.android.di.ServiceLocator;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import kotlin.Pair;

/**
 * A call to the news server in its XML form: the body is posted to the path inside a request
 * element, and the elements of the reply (a response element) reach the listeners set on root.
 * Messages in a reply (message elements with a type) wait in messages until the app shows them.
 */
public class ServiceRequest {
    /**
     * Shared by all requests and threads; every add is synchronized on the list.
     */
    public static final List<Message> messages = new ArrayList<>();

    public final String path;
    public final RootElement root = new RootElement("response");
    public String body;
    public boolean cacheEnabled;
    public boolean secure;

    public ServiceRequest(String path, boolean cacheEnabled, boolean secure) {
        this.path = path;
        this.cacheEnabled = cacheEnabled;
        this.secure = secure;
    }

    public String buildBody(Service service, String data) {
        return "<request>" + data + "</request>";
    }

    /** Wraps the body in its request element and sends it. */
    public void execute(Service service, Map<String, String> params, int timeout) throws ResponseException {
        // Replaces body with its wrapped form, so calling execute again on the same request would
        // wrap it a second time.
        body = buildBody(service, body);
        send(service, params, timeout);
    }

    /** Posts the body as it is, with the params in the query, and parses the reply. */
    public void send(Service service, Map<String, String> params, int timeout) throws ResponseException {
        // A one-slot array lets both listeners share the message being built, since a lambda can't
        // reassign a local variable.
        final Message[] message = new Message[1];
        Element element = root.getChild("message");
        element.setStartElementListener(attributes -> {
            message[0] = new Message();
            // valueOf throws for a type other than Alert or Info, or for no type at all; this
            // happens inside parse and becomes a ResponseException.
            message[0].type = Message.Type.valueOf(attributes.getValue("type"));
        });
        element.setEndTextElementListener(text -> {
            message[0].text = text;
            synchronized (messages) {
                messages.add(message[0]);
            }
        });
        List<Pair<String, Object>> query = new ArrayList<>();
        if (params != null) {
            // Each parameter becomes a query pair; null params send none.
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.add(new Pair<>(e.getKey(), e.getValue()));
            }
        }
        try {
            String reply = ServiceLocator.instance.getNetworkClient().post(path, service, body, "text/xml",
                    query.toArray(new Pair[0]));
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser report local names, which the response root and
            // its child elements are matched on.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(new StringReader(reply)));
        } catch (Exception e) {
            // Any failure, whether from the network, the parser or a listener, reaches the caller
            // as a ResponseException with its cause kept.
            throw new ResponseException(e.getMessage(), e);
        }
    }

    /** A message from the server for the user. */
    public static class Message {
        public Type type;
        public String text;

        public enum Type {
            Alert,
            Info
        }
    }
}
