package de.ralbevia.connections.adminui.shared.utils;

/**
 * an object which provides clone abilities.
 */
public interface IsClonable {

    /**
     * returns a true copy of this object not only with new java object References for the Object itself, but also for its
     * members, lists, maps and return values.
     */
    <T extends IsClonable> T cloneClonable();

    /**
     * returns a new instance of this object with the same given member values, but without lists, maps or return values which
     * have to be propagated anew afterwards, if needed.
     */
    <T extends IsClonable> T newInstance();

}
