/*
 * Wraps the CloudApi calls in blocking methods that turn HTTP and payload errors into exceptions
 * or fallback values. Each call builds a new Retrofit client with createApi, executes the request
 * synchronously and then checks the status code and the Result body. The measurement methods throw
 * CloudException on a non-200 status or a reported error. The project-id methods return null or
 * false on a non-200 status instead.
 */
package pl.peldelia.om.mediameasurement.sync.manager;

import java.io.IOException;
import java.util.List;

import org.jfree.util.Log;

import pl.peldelia.om.mediameasurement.sync.exception.CloudException;
import pl.peldelia.om.mediameasurement.sync.model.Header;
import pl.peldelia.om.mediameasurement.sync.model.Request;
import pl.peldelia.om.mediameasurement.sync.model.Result;
import pl.peldelia.om.mediameasurement.sync.model.SyncModel;
import pl.peldelia.om.mediameasurement.sync.model.SyncRequest;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CloudClient {

	private CloudApi createApi() {
		// The cloud address comes from the om.cloud.url system property, with a built-in default
		// when the property is unset. It must end with a slash for Retrofit to resolve the
		// relative endpoint paths.
		final String BASE_URL = System.getProperty("om.cloud.url", "http://203.0.113.10:9999/sync-cloud/");

		Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
				.addConverterFactory(GsonConverterFactory.create()).build();
		CloudApi cloudApi = retrofit.create(CloudApi.class);
		return cloudApi;
	}

	protected List<SyncModel> getValues(Request<SyncRequest> request) throws IOException, CloudException {
		Call<Result<List<SyncModel>>> valuesCall = createApi().getValues(request);
		Response<Result<List<SyncModel>>> response = valuesCall.execute();
		// Only a 200 status counts as success. Any other status, or a body whose error field is
		// set, becomes a CloudException, and an empty body yields null rather than a list.
		if (response.code() != 200) {
			throw new CloudException();
		}
		Result<List<SyncModel>> body = response.body();
		if (body != null && body.getError() != null) {
			throw new CloudException();
		}
		return (body != null ? body.getData() : null);
	}

	protected List<SyncModel> getValueMap(Request<SyncRequest> request) throws IOException, CloudException {
		Call<Result<List<SyncModel>>> valuesCall = createApi().getValueMap(request);
		Response<Result<List<SyncModel>>> response = valuesCall.execute();
		if (response.code() != 200) {
			throw new CloudException();
		}
		Result<List<SyncModel>> body = response.body();
		if (body != null && body.getError() != null) {
			throw new CloudException();
		}
		return (body != null ? body.getData() : null);
	}

	protected void putValues(Request<SyncRequest> request) throws IOException, CloudException {
		Call<Result<String>> valuesCall = createApi().putValues(request);
		Response<Result<String>> response = valuesCall.execute();
		if (response.code() != 200) {
			throw new CloudException();
		}
		// The response data is not used; only the error field of the body matters here.
		Result<String> body = response.body();
		if (body != null && body.getError() != null) {
			throw new CloudException();
		}
	}

	public String generateProjectId() throws IOException {
		Call<Result<String>> idCall = createApi().generateId();
		Response<Result<String>> response = idCall.execute();
		// A non-200 status yields null, which generateNewId in CloudSyncManager treats as no id
		// being available.
		if (response.code() == 200) {
			Result<String> result = response.body();
			return result.getData();
		}
		return null;
	}
	
	public boolean validateProjectId(String id) throws IOException {
		Boolean idValid = false;
		Header header = new Header(null, null, id);
		Request<SyncRequest> request = new Request<SyncRequest>(header, null);
		Response<Result<Boolean>> response = null;
		try {
			Call<Result<Boolean>> idCall = createApi().validateId(request);
			response = idCall.execute();
		} catch (Exception e) {
			Log.warn("Can't validate project ID. " +e.toString());
			// Any failure is logged and rethrown as an IOException, so callers only have that one
			// type to handle.
			throw (e instanceof IOException) ? (IOException) e : new IOException("Can't validate project ID.", e);
		}
		// A non-200 status leaves idValid false, so the id is reported as invalid rather than as
		// unverifiable.
		if (response.code() == 200) {
			Result<Boolean> result = response.body();
			// no answer (empty body, or an error with null data) is no verdict on the id
			if (result == null || result.getData() == null)
				throw new IOException("Can't validate project ID. The response has no answer.");
			idValid = result.getData();
		}
		return idValid;
	}
	
}
