/*
 * Pulls measurements from one CLU unit into the local database. The constructor loads or creates
 * the unit's sync-time record and prepares a connection keyed with the project cipher, plus the
 * target file in the project folder. sendStartCommand asks the unit for a measurement file
 * covering the time since the last sync, and downloadMeasurementFile fetches it.
 * parseMeasurementFile stores the file's modules and measurements and records the last timestamp,
 * which updateLastSyncTime then persists for the next run.
 */
package pl.peldelia.om.mediameasurement.sync.manager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Shell;

import pl.peldelia.om.cipher.KeyCipher;
import pl.peldelia.om.communication.CluConnection;
import pl.peldelia.om.communication.FileDownloader;
import pl.peldelia.om.mediameasurement.db.DataService;
import pl.peldelia.om.mediameasurement.db.model.CluSyncTime;
import pl.peldelia.om.mediameasurement.db.model.Measurement;
import pl.peldelia.om.mediameasurement.db.model.Module;
import pl.peldelia.om.mediameasurement.util.MeasurementFileParser;
import pl.peldelia.om.mediameasurement.util.SyncUtils;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.CLUCommand;
import pl.peldelia.om.model.ProjectProperties;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.NetworkUtils;

public class CluSyncManager {
	private final CluConnection client;

	private final KeyCipher cipher;
	private final CLU clu;
	private final File measurementFile;
	private final ProjectProperties properties;
	private CluSyncTime mCluSyncTime;
	private long lastMeasurement;

	/**
	 * Filled with the local IP, a random session id and the number of values to generate.
	 */
	private static final String GENERATE_MEASUREMENT_FILE_COMMAND = "req_gen_measurements:%s:%s:%d";
	/**
	 * The finish templates leave two placeholders, the local IP and a session id, which
	 * sendFinishCommand fills.
	 */
	public static final String FINISH_SUCCESS_COMMAND = "meas_file_download:%s:%s:ok";
	public static final String FINISH_ERROR_COMMAND = "meas_file_download:%s:%s:error";
	public static final String SUCCESS_RESPONSE = "ok";

	public CluSyncManager(CLU clu, Shell shell) {
		this.clu = clu;
		mCluSyncTime = DataService.getCluSyncTime(clu.getName());
		// A unit never synced before gets a record with last sync 0, saved at once.
		if (mCluSyncTime == null) {
			mCluSyncTime = new CluSyncTime(clu.getName(), 0L);
			DataService.save(mCluSyncTime);
		}

		properties = TreeModel.getInstance().getProjectProperties();
		cipher = new KeyCipher(properties.getProjectCipherKey());
		client = new CluConnection(cipher);
		client.setPort(CluConnection.DEFAULT_PORT);
		client.setTimeout(CluConnection.DEFAULT_TIMEOUT);

		IFile file = ((IContainer) TreeModel.getInstance().getProject()).getFile(new Path("meas.bin"));
		measurementFile = new File(file.getLocation().toString());
	}

	public String sendStartCommand() throws IOException {
		long timestamp = mCluSyncTime.getLastSync();
		// the quarters since the last sync, at most the 1344 (14 days) the unit is asked for on a first sync
		int baseNumber = Math.max(0, Math.min(SyncUtils.calculateNumberOfValues(timestamp), 1344));
		client.setAddress(InetAddress.getByName(clu.getIpAddress()));
		// Encryption is chosen per unit from the project's setting for its IP address.
		boolean encrypt = properties.isEncyptedClu(clu.getIpAddress());
		client.setEncrypted(encrypt);
		String cmd = String.format(GENERATE_MEASUREMENT_FILE_COMMAND, NetworkUtils.getLocalIp(),
				CLUCommand.generateRandomSessionId(), baseNumber + 1);
		client.sendCommand(new CLUCommand(cmd, true));
		return client.readResponse();
	}

	public void sendFinishCommand(String cmd) {
		try {
			String cmd2 = String.format(cmd, NetworkUtils.getLocalIp(), CLUCommand.generateRandomSessionId());
			client.sendCommand(new CLUCommand(cmd2, true));
		} catch (IOException e) {
			// A send failure is only printed, so the caller does not learn that the finish command
			// failed.
			e.printStackTrace();
		}
	}

	public boolean downloadMeasurementFile() throws IOException, TimeoutException {
		FileDownloader.getInstance().downloadFile(cipher.getKey(), "p:\\", measurementFile, clu, false);
		// Success is judged only by whether the file exists afterwards.
		return measurementFile.exists();
	}

	public int parseMeasurementFile() throws IOException, SQLException {
		byte[] fileBody = readFile();
		MeasurementFileParser parser = new MeasurementFileParser(fileBody);
		parser.parseHeader();

		// Module ids are resolved in the database by name, index and type, with unknown modules
		// saved. The ids are copied onto the parser's module objects before parseBody runs.
		List<Module> modules = parser.getModulesList();
		for (Module module : modules) {
			Module dbModule = DataService.getModuleByName(module.getName(), module.getIndex(), module.getType());
			if (dbModule == null)
				dbModule = DataService.save(module);
			module.setId(dbModule.getId());
		}
		List<Measurement> measurements = parser.parseBody();
		int size = measurements.size();
		DataService.batchSave(measurements);
		if (!measurements.isEmpty())
			lastMeasurement = measurements.get(measurements.size() - 1).getTimestamp();
		return size;
	}

	public void deleteFile() {
		if (measurementFile.exists())
			measurementFile.delete();
	}

	public void updateLastSyncTime(){
		// Zero means no parse on this instance produced a measurement, so the stored sync time is
		// left unchanged.
		if(lastMeasurement == 0L)
			return;
		mCluSyncTime.setLastSync(lastMeasurement);
		DataService.updateCluSyncTime(mCluSyncTime);
	}

	private byte[] readFile() throws IOException {
		return FileUtils.readFileToByteArray(measurementFile);
	}

}
