// Stand-in for the host platform, written from this project's calls.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The app's form metadata, read once from metadata.json on the class path.
 */
public class FormMetadataCache {
    private static Map<String, Map<String, Object>> forms;

    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> getMeta(String formId) {
        if (forms == null) {
            try (InputStream in = FormMetadataCache.class.getResourceAsStream("/metadata.json")) {
                forms = new ObjectMapper().readValue(in, Map.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return forms.get(formId);
    }

    public static FormConfig getFormConfig(String formId) {
        Map<String, Object> meta = getMeta(formId);
        return meta == null ? null : new FormConfig((String) meta.get("caption"));
    }
}
