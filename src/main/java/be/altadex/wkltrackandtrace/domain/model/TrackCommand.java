/*
 * Records a command as strings: the service and action it targets, the command class name, the
 * command in serialized form and a retry URL. Instances come from the builder reached through
 * builder(), and AuditTrackDocument keeps one through registreerTrackCommand. The built object
 * offers only getters, so its values stay as set at build time.
 */
package be.altadex.wkltrackandtrace.domain.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TrackCommand {

    private String service;
    private String action;
    private String commandClass;
    private String serializedCommand;
    private String retryUrl;

    /**
     * Leaves all five fields null; Jackson can still fill them because field visibility is set to
     * any.
     */
    protected TrackCommand() {
    }

    private TrackCommand(Builder builder) {
        service = builder.service;
        action = builder.action;
        retryUrl = builder.retryUrl;
        commandClass = builder.commandClass;
        serializedCommand = builder.serializedCommand;
    }

    public String commandClass() {
        return commandClass;
    }

    public String serializedCommand() {
        return serializedCommand;
    }

    public String service() {
        return service;
    }

    public String action() {
        return action;
    }

    public String retryUrl() {
        return retryUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter overwrites its field and returns the builder for chaining; any field never set
     * stays null in the built command.
     */
    public static class Builder {
        private String service;
        private String action;
        private String retryUrl;
        private String commandClass;
        private String serializedCommand;

        private Builder() {
        }

        public TrackCommand build() {
            return new TrackCommand(this);
        }

        public Builder setService(String service) {
            this.service = service;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setRetryUrl(String retryUrl) {
            this.retryUrl = retryUrl;
            return this;
        }

        public Builder setCommandClass(String commandClass) {
            this.commandClass = commandClass;
            return this;
        }

        public Builder setSerializedCommand(String serializedCommand) {
            this.serializedCommand = serializedCommand;
            return this;
        }
    }
}
