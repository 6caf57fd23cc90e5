package app.reader.shared.core.data.events;

/** Posted on the bus when an account signs in. */
public class SignInEvent {
}
