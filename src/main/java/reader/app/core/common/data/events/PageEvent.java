package reader.app.core.common.data.events;

/** The feed's page is shown again: it goes back to its top. */
public class PageEvent {
}
