/*
 * Builds the problem-details body that the REST exception mappers serialize to JSON. The public
 * constructor sets the HTTP status, optionally the stack, and a flat list of the exception's
 * causes. The package constructor fills the title, message, class name and MDS error ID for a
 * single throwable. Getters expose the fields to Jackson, and the annotations fix the JSON names
 * and order.
 */
package oracle.mds.internal.http.error;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;

@JsonPropertyOrder({"status", "type", "instance", "title", "detail", "o:errorCode",
                    "o:errorDetails"
})
public class ErrorDetail {

    public ErrorDetail(Throwable exception, int status, boolean showStack) {
        this(exception);
        this.mStatus = Integer.toString(status);
        // The stack is captured only when both the caller's flag and the class constant are true,
        // one string per frame in the throwable's own order.
        if (showStack && SHOW_STACK) {
            StackTraceElement[] stackTraceElements = exception.getStackTrace();
            this.mErrorStack = new ArrayList<String>(stackTraceElements.length);
            for (int i = 0; i < stackTraceElements.length; i++) {
                this.mErrorStack.add(stackTraceElements[i].toString());
            }
        }
        
        // Without a cause the list stays null, and MDSRestUtils.toJson drops null fields, so
        // o:errorDetails is left out of the JSON entirely.
        Throwable tCause = exception.getCause();
        if (tCause != null) {
            this.mErrorDetails = new ArrayList<ErrorDetail>();
        }
        
        // Causes are flattened, not nested: A caused by B caused by C yields details [B, C]. Each
        // entry is built by the one-argument constructor, so it carries no status or stack.
        while (tCause != null) {
            this.mErrorDetails.add(new ErrorDetail(tCause));
            tCause = tCause.getCause();
        }

    }

    ErrorDetail(Throwable exception) {
        this.mDetail = exception.getMessage();
        this.mTitle = "Exception Occurred";
        this.mInstance = exception.getClass().getName();
        // Only the two MDS exception types set an error code. Any other throwable keeps the
        // generic title and a null code, which is left out of the JSON.
        if (exception instanceof MDSRuntimeException) {
            MDSRuntimeException mdsRuntimeException = (MDSRuntimeException)exception;
            this.mTitle = "MDS Runtime Exception Occurred";
            this.mErrorCode = mdsRuntimeException.getErrorID();
        } else if (exception instanceof MDSException) {
            MDSException mdsException = (MDSException)exception;
            this.mTitle = "MDS Exception Occurred";
            this.mErrorCode = mdsException.getErrorID();
        }
    }

    public String getStatus() {
        return this.mStatus;
    }

    public String getType() {
        return this.mType;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getDetail() {
        return this.mDetail;
    }

    public String getInstance() {
        return this.mInstance;
    }

    @JsonProperty("o:errorCode")
    public String getErrorCode() {
        return this.mErrorCode;
    }

    @JsonProperty("o:errorDetails")
    public List<ErrorDetail> getErrorDetails() {
        return this.mErrorDetails;
    }
    
    @JsonProperty("o:errorStack")
    public List<String> getErrorStack() {
        return this.mErrorStack;
    }

    private String mStatus;
    private String mType = ERROR_TYPE;

    private String mTitle;
    private String mDetail;
    private String mInstance;
    private String mErrorCode;
    private List<ErrorDetail> mErrorDetails;
    private List<String> mErrorStack;
    private static final String ERROR_TYPE = "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.4.1";
    
    private static final boolean SHOW_STACK = false;
}
