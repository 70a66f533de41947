package ai.mr;

/**
 * Runs registered mappers and hears from each of them when it completes or fails.
 */
public interface IContainer extends AutoCloseable {

	public void run();

	public void registerMapper(IMapper mapper);

	public void onMapperComplete(String mapperName);

	public void onMapperFail(String mapperName);

	public void onReducerComplete(String reducerName);

	public void onReducerFail(String reducerName);

	@Override
	public void close();
}
