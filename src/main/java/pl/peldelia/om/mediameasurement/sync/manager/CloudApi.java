/*
 * Declares the Retrofit endpoints of the sync cloud. Three measurement calls post a Request
 * wrapping a SyncRequest, and two project-id calls generate an id by GET or validate one by POST.
 * Every call sends the same User-Agent header, and every response is typed as a Result around its
 * data.
 */
package pl.peldelia.om.mediameasurement.sync.manager;

import java.util.List;

import pl.peldelia.om.mediameasurement.sync.model.Request;
import pl.peldelia.om.mediameasurement.sync.model.Result;
import pl.peldelia.om.mediameasurement.sync.model.SyncModel;
import pl.peldelia.om.mediameasurement.sync.model.SyncRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CloudApi {
	@Headers("User-Agent: OM")
	@POST("measurement/getValues")
	Call<Result<List<SyncModel>>> getValues(@Body Request<SyncRequest> request);

	@Headers("User-Agent: OM")
	@POST("measurement/getValueMap")
	Call<Result<List<SyncModel>>> getValueMap(@Body Request<SyncRequest> request);

	@Headers("User-Agent: OM")
	@POST("measurement/putValues")
	Call<Result<String>> putValues(@Body Request<SyncRequest> request);

	@Headers("User-Agent: OM")
	@GET("project/generateId")
	Call<Result<String>> generateId();
	
	@Headers("User-Agent: OM")
	@POST("project/validateId")
	Call<Result<Boolean>> validateId(@Body Request<SyncRequest> request);
}
