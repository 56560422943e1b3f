package com.pelvino.android.commons.data.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.pelvino.android.commons.util.NetworkUtils;
import com.pelvino.android.commons.util.ResultWaiter;

import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous Data Loading support for Firebase Realtime Database.
 * <p>
 * This class provides asynchronous and synchronous (blocking) access to data at a given
 * {@link DatabaseReference}. It will deserialize the data into the provided target type
 * asynchronously.
 * <p>
 * Use either an asynchronous or synchronous method for accessing the data.
 *
 * @param <T> the data type
 */
public class FirebaseDataLoader<T> {

	/**
	 * Simple async callback.
	 *
	 * @param <T> the callback type
	 */
	public interface Callback<T> {
		/**
		 * @param data The result of the async task
		 */
		void onResult(T data);
	}

	/**
	 * Upper bound for the blocking loadData and loadDataList calls only; the async methods never
	 * use it.
	 */
	private final long timeoutMillis;

	/**
	 * Defaults to a 15 second timeout for the blocking calls.
	 */
	public FirebaseDataLoader() {
		this(15);
	}

	/**
	 * @param timeoutSeconds timeout in seconds this class will wait at most for sync calls.
	 */
	public FirebaseDataLoader(int timeoutSeconds) {
		// The 1000L literal makes the multiplication long, so large second values cannot overflow
		// int; 15 gives 15000 ms.
		this.timeoutMillis = timeoutSeconds * 1000L;
	}

	/**
	 * Loads the data referenced by the path asynchronously.
	 *
	 * @param ref      The reference to the data
	 * @param type     The desired type of the data.
	 * @param callback The callback receiving the result. Failure is indicated by {@code null}
	 *                 passed to the callback.
	 */
	public void loadAsync(DatabaseReference ref, final Class<T> type, final Callback<T> callback) {
		ref.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// A snapshot holding no data converts to null, so the callback gets null here too,
				// the same value a cancellation delivers.
				T data = convertSnapshot(dataSnapshot, type);
				callback.onResult(data);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				timber.log.Timber.w(databaseError.toException(),
						"loadPost:onCancelled");
				// Cancellation reports null, which the callback contract treats as failure.
				callback.onResult(null);
			}
		});
	}

	/**
	 * Loads the a data as list referenced by the path asynchronously.
	 *
	 * @param ref      The reference to the data
	 * @param type     The desired type of the data.
	 * @param callback The callback receiving the result. Failure is indicated by {@code null}
	 *                 passed to the callback.
	 */
	public void loadListAsync(DatabaseReference ref, final Class<T> type,
							  final Callback<List<T>> callback) {
		ref.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				Iterable<DataSnapshot> childList = dataSnapshot.getChildren();
				List<T> list = new ArrayList<>();

				// Each child is converted on its own. A child that throws or converts to null is
				// skipped, so the list can be shorter than the child count, or empty, but it is
				// not null.
				for (DataSnapshot childData : childList) {

					try {
						T t = convertSnapshot(childData, type);

						if (t != null) {
							list.add(t);
						}
					} catch (Exception e) {
						timber.log.Timber.e(e, "Error converting to type: " + type);
					}
				}

				timber.log.Timber.d("list: " + list);
				// Here null comes only from onCancelled. An empty list means the read succeeded
				// with no usable children.
				callback.onResult(list);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				timber.log.Timber.w(databaseError.toException(),
						"loadPost:onCancelled");
				callback.onResult(null);
			}
		});
	}

	/**
	 * Method to convert the snapshot to the desired class. Override this method in case you want to
	 * add custom object deserialisation.
	 *
	 * @param dataSnapshot The snapshot, typically mapped to a single firebase object.
	 * @param type         Type of the class this snapshot will be deserialised with
	 * @return Constructed Object of that type.
	 */
	protected T convertSnapshot(DataSnapshot dataSnapshot, final Class<T> type) {
		// Subclasses may override this. loadListAsync catches exceptions thrown here for each
		// child, but loadAsync does not catch them.
		return dataSnapshot.getValue(type);
	}

	/**
	 * Loads the data referenced by the path synchronously. Blocks until data is loaded or timeout
	 * is reached.
	 *
	 * @param ref  The reference to the data
	 * @param type The desired type of the data.
	 * @return The loaded data or null.
	 */
	public T loadData(DatabaseReference ref, final Class<T> type) {
		// Must not be called on the main thread. Firebase delivers listener callbacks there, so
		// the result could not arrive while this thread blocks.
		T data = null;

		// Without a connection no load is attempted and null is returned at once.
		if (NetworkUtils.isConnected()) {
			final long timeStarted = System.currentTimeMillis();
			// The waiter exists before loadAsync so the callback has somewhere to put the result,
			// and it is given timeoutMillis.
			final ResultWaiter<T> waiter = new ResultWaiter<>(timeoutMillis);

			loadAsync(ref, type, new Callback<T>() {
				@Override
				public void onResult(T data) {
					waiter.set(data);
				}
			});

			try {
				// Any exception while waiting is logged and data stays null, so callers cannot
				// tell a failure from absent data.
				data = waiter.get();
			} catch (Exception e) {
				timber.log.Timber.e(e,
						"error fetching data from firebase for " + ref);
			}
			// Elapsed time is logged whether or not the read succeeded.
			timber.log.Timber.d("retrieveData...retrieved in: "
					+ (System.currentTimeMillis() - timeStarted) + "ms");
		}

		return data;
	}

	/**
	 * Loads the data referenced by the path synchronously. Blocks until data is loaded or timeout
	 * is reached.
	 *
	 * @param ref  The reference to the data
	 * @param type The desired type of the data.
	 * @return The loaded data or null.
	 */
	public List<T> loadDataList(DatabaseReference ref, final Class<T> type) {
		List<T> data = null;

		// Same offline rule as loadData: null is returned without any load.
		if (NetworkUtils.isConnected()) {
			final long timeStarted = System.currentTimeMillis();
			final ResultWaiter<List<T>> waiter = new ResultWaiter<>(timeoutMillis);

			loadListAsync(ref, type, new Callback<List<T>>() {
				@Override
				public void onResult(List<T> data) {
					waiter.set(data);
				}
			});

			try {
				// Null means offline, cancelled or a failed wait. An empty list means success with
				// no convertible children.
				data = waiter.get();
			} catch (Exception e) {
				timber.log.Timber.e(e,
						"error fetching data from firebase for " + ref);
			}

			timber.log.Timber.d("retrieveDataList...retrieved in: "
					+ (System.currentTimeMillis() - timeStarted) + "ms");
		}

		return data;
	}

}
