package de.ralbevia.base.gwt.command.shared;

/**
 * A procedure receives a parameter, which can be of the type 'command' or
 * subtype thereof, and returns a result.
 *
 * @param <P> Type of the command
 * @param <R> Type of result
 */
public interface Procedure<P extends Command, R extends CommandReturnValue> {

    /**
     * Execute the {@code Procedure} with the given command.
     *
     * @param action the command to perform
     * @return the result of the command
     */
    public R execute(P action) throws SharedException;

}
