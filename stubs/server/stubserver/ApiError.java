// Stand-in for the microblog API server (local runs and tests): an API error, sent as
// {"error":..,"error_code":..,"request":..} with a non-2xx HTTP status.
package stubserver;

class ApiError extends RuntimeException {
    final int status, code;

    ApiError(int status, int code, String error) {
        super(error);
        this.status = status;
        this.code = code;
    }
}
