package ai.learning;

/**
 * Shared constants of the learning package.
 */
public interface AiGlobalLrn {

}
