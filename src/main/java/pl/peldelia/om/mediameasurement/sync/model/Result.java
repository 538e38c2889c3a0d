/*
 * Generic response holder with a data payload of type T and an ErrorWrapper slot for errors.
 */
package pl.peldelia.om.mediameasurement.sync.model;

public class Result<T> {

    private T data;
    private ErrorWrapper error;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public ErrorWrapper getError() {
        return error;
    }

    public void setError(ErrorWrapper error) {
        this.error = error;
    }
}
