// Stand-in for DreamFactory's Android client code (not served): JSON serialization via Jackson.
package dfapi;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ApiInvoker {

    public static String serialize(Object obj) throws ApiException {
        try {
            return new ObjectMapper().writeValueAsString(obj);
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }
}
