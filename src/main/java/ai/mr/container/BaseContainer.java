package ai.mr.container;

import ai.mr.IContainer;
import ai.mr.IMapper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the registered mappers by name and runs each on a thread of its own.
 */
public abstract class BaseContainer implements IContainer {

	protected Map<String, IMapper> mappersGroup = new ConcurrentHashMap<String, IMapper>();

	private final AtomicInteger mapperCount = new AtomicInteger();

	private ExecutorService threads;

	@Override
	public void registerMapper(IMapper mapper) {
		String name = mapper.getClass().getSimpleName() + "-" + mapperCount.incrementAndGet();
		mappersGroup.put(name, mapper);
	}

	/**
	 * Starts every mapper's myMapping() and calls back complete or fail exactly once per mapper.
	 */
	protected synchronized void startThread(Map<String, IMapper> mappers, IContainer container) {
		if (threads == null || threads.isShutdown()) {
			threads = Executors.newCachedThreadPool();
		}
		// A snapshot, since a failing mapper may leave the group while the others start.
		for (Map.Entry<String, IMapper> entry : new ArrayList<Map.Entry<String, IMapper>>(mappers.entrySet())) {
			String name = entry.getKey();
			IMapper mapper = entry.getValue();
			threads.execute(() -> {
				boolean done = false;
				try {
					mapper.myMapping();
					done = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (done) {
					container.onMapperComplete(name);
				} else {
					container.onMapperFail(name);
				}
			});
		}
	}

	@Override
	public synchronized void close() {
		if (threads != null) {
			threads.shutdown();
		}
	}
}
