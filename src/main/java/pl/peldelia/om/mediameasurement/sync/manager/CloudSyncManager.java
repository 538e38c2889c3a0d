/*
 * Synchronises locally stored measurements with the cloud for one project. The constructor
 * captures the project's system id, a snapshot of all modules from the database and the last-sync
 * timestamp. validateId can replace an empty or rejected id with a generated one, and every
 * request header built afterwards carries the current id. The other methods fetch cloud values,
 * write them to the database, build and send the update request, and mark measurements as sent.
 */
package pl.peldelia.om.mediameasurement.sync.manager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pl.peldelia.om.mediameasurement.db.DataService;
import pl.peldelia.om.mediameasurement.db.model.Measurement;
import pl.peldelia.om.mediameasurement.db.model.Module;
import pl.peldelia.om.mediameasurement.sync.exception.CloudException;
import pl.peldelia.om.mediameasurement.sync.model.Header;
import pl.peldelia.om.mediameasurement.sync.model.Request;
import pl.peldelia.om.mediameasurement.sync.model.SyncBody;
import pl.peldelia.om.mediameasurement.sync.model.SyncModel;
import pl.peldelia.om.mediameasurement.sync.model.SyncRequest;
import pl.peldelia.om.mediameasurement.util.SyncUtils;
import pl.peldelia.om.model.service.TreeModel;

public class CloudSyncManager {
	private final CloudClient mClient;
	private final List<Module> mModules;
	private final long mLastSync;
	private String systemId;
	
	private static Logger log = Logger.getLogger(CloudSyncManager.class);
	
	/**
	 * Static, so all instances share the flag; it stays set once any instance has generated a new
	 * id.
	 */
	private static boolean projectIdChanged = false;

	public CloudSyncManager(long lastSync) {
		systemId = TreeModel.getInstance().getProjectProperties().getSystemId();
		mClient = new CloudClient();
		mModules = DataService.getAllModules();
		mLastSync = lastSync;
	}

	/**
	 * An empty id, or one the cloud rejects, is replaced by a generated id. The result is false
	 * only when the cloud is unreachable or no id could be generated.
	 */
	public boolean validateId(){
		if(systemId == null || systemId.isEmpty()){
			return generateNewId();
		} else {
			try {
				if(mClient.validateProjectId(systemId))
					return true;
				log.info("Project id has wrong format");
				return generateNewId();
			} catch (IOException e) {
				log.error("Cloud unreachable", e);
				return false;
			}
		}
	}
	
	public List<SyncModel> getValuesFromCloud() throws IOException, CloudException {
		List<SyncBody> bodies = new ArrayList<SyncBody>();
		// Each module adds one body built from its measurements since the last sync, even when
		// that list is empty.
		for (Module module : mModules) {
			List<Measurement> measurements = DataService.getMeasurementsToSync(module, mLastSync);
			SyncBody body = SyncUtils.prepareSyncBody(module, measurements, mLastSync);
			bodies.add(body);
		}
		Request<SyncRequest> request = new Request<>(getHeader(), new SyncRequest(mLastSync, bodies));
		List<SyncModel> syncModels = mClient.getValues(request);
		return syncModels;
	}

	public void updateDatabase(List<SyncModel> models) throws SQLException {
		for (SyncModel syncModel : models) {
			System.out.println("map "+ syncModel.getHeader());
			// The model becomes a Module key and is matched against the snapshot with
			// List.indexOf, so the match depends on Module equality. A module missing from the
			// snapshot is saved first, and the saved copy is used.
			Module module = new Module(syncModel.getName(), syncModel.getIndex(), syncModel.getType(), DataService
					.getMeasurementType(syncModel.getMeasurementType()).getId());
			int index = mModules.indexOf(module);
			Module dbModule = null;
			if (index == (-1))
				dbModule = DataService.save(module);
			else
				dbModule = mModules.get(index);
			log.debug("module "+ dbModule);
			List<Measurement> measurements = SyncUtils.parseMeasurements(syncModel, dbModule);
			DataService.batchSave(measurements);
		}
	}
	
	public List<SyncModel> getValuesMap() throws IOException, CloudException {
		Request<SyncRequest> request = new Request<>(getHeader(), new SyncRequest(mLastSync, null));
		List<SyncModel> syncModels = mClient.getValueMap(request);
		return syncModels;
	}

	public Request<SyncRequest> prepareUpdateModel(List<SyncModel> syncModels) {
		long timestamp = SyncUtils.calculateEndOfCurrentQuarter();
		List<SyncModel> updateModels = new ArrayList<SyncModel>();
		List<Module> usedModules = new ArrayList<Module>();
		for (SyncModel syncModel : syncModels) {
			Module module = new Module(syncModel.getName(), syncModel.getIndex(), syncModel.getType(), DataService
					.getMeasurementType(syncModel.getMeasurementType()).getId());
			int index = mModules.indexOf(module);
			// Modules that the cloud reports but the snapshot lacks are skipped, since there are
			// no local measurements to send for them.
			if (index == (-1))
				continue;
			Module dbModule = mModules.get(index);
			usedModules.add(dbModule);
			List<Measurement> measurements = DataService.getMeasurementsToSyncWithValues(dbModule, timestamp);
			SyncModel updateModel = SyncUtils.prepareCloudUpdateModel(syncModel, dbModule, measurements);
			updateModels.add(updateModel);
		}
		// Modules with pending measurements that the cloud did not list get a model of their own.
		for (Module m : mModules) {
			if (!usedModules.contains(m)) {
				List<Measurement> measurements = DataService.getMeasurementsToSyncWithValues(m, timestamp);
				if (measurements.isEmpty())
					continue;
				long ts = mLastSync;
				// The model starts at the earlier of the last sync and the first measurement. For
				// example, a lastSync of 1000 and a first timestamp of 800 give 800, and a warning
				// is logged.
				if (measurements.get(0).getTimestamp() < ts) {
					ts = measurements.get(0).getTimestamp();
					log.warn("prepareUpdateModel| There was timestamp older than last sync timestamp=" + ts
							+ ", lastSync="+ mLastSync);
				}
				SyncModel updateModel = SyncUtils.generateSyncModelLackingInCloud(m, ts, measurements);
				updateModels.add(updateModel);
			}
		}
		for (SyncModel syncModel : updateModels) {
			System.out.println("prepareUpdateModel: "+ syncModel);
		}
		return new Request<SyncRequest>(getHeader(), new SyncRequest(mLastSync, updateModels));
	}

	public void markMeasurementsAsSent() {
		for (Module module : mModules) {
			DataService.updateMeasurementsSentColumn(module);
		}
	}

	public void putValues(Request<SyncRequest> request) throws IOException, CloudException {
		mClient.putValues(request);
	}

	private Header getHeader() {
		// The header carries the current time in milliseconds as text, an empty second field and
		// the system id, which validateId may have replaced.
		return new Header(String.valueOf(System.currentTimeMillis()), "", systemId);
	}
	
	private boolean generateNewId(){
		log.info("Generating new project id");
		try{
			String id = mClient.generateProjectId();
			if(id == null)
				return false;
			TreeModel.getInstance().getProjectProperties().setSystemId(id);
			systemId = id;
			// The project property and this instance's id are both updated before the shared flag
			// is raised.
			projectIdChanged = true;
			return true;
		} catch (IOException e){
			log.error("Cloud unreachable", e);
			return false;
		}
	}

	public static boolean isProjectIdChanged() {
		return projectIdChanged;
	}
	
}
