/*
 * Empty interface that declares no methods, so implementing it adds no behavior.
 */
package de.ralbevia.connections.adminui.service;

public interface AbstractJMXService
{

}
