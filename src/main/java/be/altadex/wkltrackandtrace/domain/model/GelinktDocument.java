/*
 * Describes a linked document by name, type and URL, where the URL may contain {naam} and {type}
 * placeholders that are filled in once, at construction, from the document's own name and type.
 */
package be.altadex.wkltrackandtrace.domain.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import org.springframework.util.PropertyPlaceholderHelper;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class GelinktDocument {
    private String naam;
    private String type;
    private String url;

    /**
     * Leaves all fields unset and resolves nothing; only the other two constructors run the
     * placeholder step.
     */
    protected GelinktDocument() {
    }

    public GelinktDocument(String naam, String type, String url) {
        this.naam = naam;
        this.type = type;
        this.url = resolveURLPlaceholders(url, naam, type);
    }

    /**
     * Routes the builder's values through the public constructor, so built instances get the same
     * URL resolution.
     */
    private GelinktDocument(Builder builder){
        this(builder.naam, builder.type, builder.url);
    }

    /**
     * Example: '/docs/{type}/{naam}' with naam 'offerte' and type 'pdf' becomes
     * '/docs/pdf/offerte'; any other placeholder name, such as {id}, is replaced by an empty
     * string.
     */
    private static String resolveURLPlaceholders(String url, String naam, String type) {
        var helper = new PropertyPlaceholderHelper("{", "}");
        return helper.replacePlaceholders(url, placeholderName -> {
            switch (placeholderName) {
                case "naam":
                    return naam;
                case "type":
                    return type;
                default:
                    return "";
            }
        });
    }

    public String naam() {
        return naam;
    }

    public String type() {
        return type;
    }

    public String url() {
        return url;
    }

    public static final class Builder {
        private String naam;
        private String type;
        private String url;

        public Builder naam(String naam) {
            this.naam = naam;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public GelinktDocument build() {
            return new GelinktDocument(this);
        }
    }
}
