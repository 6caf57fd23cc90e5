/*
 * Carries what a list asks for, plus an optional value; AddOpinion is requested through the list
 * view by AddOpinionClickListener.
 */
package reader.app.core.common.data.events;

/** A list asks the screen to go somewhere. */
public class NavigationEvent {
    public enum Type {
        AddOpinion
    }

    public final Type type;
    public final Object value;

    public NavigationEvent(Type type, Object value) {
        this.type = type;
        this.value = value;
    }
}
