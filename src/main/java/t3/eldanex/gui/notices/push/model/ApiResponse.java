/*
 * Holds the notices service's answer: a list of notices, or an error with its message.
 */
package t3.eldanex.gui.notices.push.model;

import java.util.List;

/**
 * The notices service's answer: {"data": [notices]} or {"error": {"message": "..."}}.
 */
public class ApiResponse {

    private List<PushNotification> data;
    /**
     * Inside this class, Error means the nested class below and not java.lang.Error.
     */
    private Error error;

    public List<PushNotification> getData() {
        return data;
    }

    public void setData(List<PushNotification> data) {
        this.data = data;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /** The error the service reports instead of data. */
    public static class Error {

        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
