/*
 * Runs one admin-UI command that manages OAuth 2 providers, clients and gadget bindings through
 * the consumer service, picking the operation from the command's mode in execute. No operation
 * throws to its caller: each one writes items and errors into a shared return value, with errors
 * appended after a <br> separator, and the callers test an empty error message for success. The
 * search methods link the objects they return, so a binding points to its client and a client to
 * its provider, and each nested lookup writes into its own fresh return value. Changes are
 * recorded through the logging service with audit fields that execute stores from the command.
 */
package de.ralbevia.connections.adminui.command.oauth;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.oauth.NewsOAuth2ConsumerService;
import de.ralbevia.connections.adminui.shared.command.oauth.OAuthGadgetsCommand;
import de.ralbevia.connections.adminui.shared.command.oauth.OAuthGadgetsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthBindingTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthClientTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthProviderTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.RuntimeMBeanException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class OAuthGadgetsCommandImpl implements
		Procedure<OAuthGadgetsCommand, OAuthGadgetsCommandReturnValue> {
	private final Log log = LogFactory.getLog(getClass());

	@Autowired
	private NewsOAuth2ConsumerService newsOauth2ConsumerService;

	@Autowired
	private ApplicationLoggingService applicationLoggingService;

	@Autowired
	private HomepageModelService homepageModelService;

	/**
	 * Set at the start of execute and read by purgeTokens, deleteOAuth and addOauth for the
	 * description, user, comment and info passed to logChanges, so those methods must only run
	 * after execute has stored it.
	 */
	private OAuthGadgetsCommand command;

	@SuppressWarnings("boxing")
	@Override
	public OAuthGadgetsCommandReturnValue execute(OAuthGadgetsCommand command)
			throws SharedException {
		log.trace("entering");
		OAuthGadgetsCommandReturnValue ret = new OAuthGadgetsCommandReturnValue();
		this.command = command;

		// Any exception that escapes a branch replaces the error message with a generic one,
		// discarding messages the branch had already appended.
		try {
			switch (command.getMode()) {
			case OAuthGadgetsCommand.MODE_SUBMIT_FILTERFIELDS:
				submitFilterFields(command.getFilter(), command.getPagesize(),
						command.getPage(), ret);
				break;
			case OAuthGadgetsCommand.MODE_ADD_OAUTH:
				// Only the first entry of the oauths list is added; further entries are ignored in
				// this mode.
				addOauth(command.getOauths().get(0), ret);
				break;
			case OAuthGadgetsCommand.MODE_DELETE_OAUTH:
				deleteOAuth(command.getOauths(), ret);
				break;
			case OAuthGadgetsCommand.MODE_PURGE_TOKENS:
				purgeTokens(ret);
				break;
			case OAuthGadgetsCommand.MODE_GET_WIDGETS:
				getWidgets(ret);
				break;
			// Loads every client, fetching all pages because -1 is not a positive page size, and
			// then the widget list. Widgets go into a separate return value so that a widget
			// failure does not overwrite the client results, and only its error text is merged
			// back.
			case OAuthGadgetsCommand.MODE_LOAD_CLIENTNAMES_AND_WIDGETIDS:
				// get clients
				FilterTO filter = new FilterTO();
				filter.getParameters().put("type", "client");
				submitFilterFields(filter, -1, -1, ret);
				// get widgets
				OAuthGadgetsCommandReturnValue ret2 = new OAuthGadgetsCommandReturnValue();
				getWidgets(ret2);
				// The widgets are copied over only when their load produced no error; otherwise
				// the error is appended after the client errors.
				if (ret2.getErrorMessage().isEmpty())
					ret.setWidgets(ret2.getWidgets());
				else
					ret.setErrorMessage(ret.getErrorMessage() + "<br>"
							+ ret2.getErrorMessage());
				break;
			default:
				ret.setErrorMessage("Could not find a function to execute mode "
						+ command.getMode());
				break;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("An unexpected exception occurred while executing the command: "
					+ e.getMessage());
		}

		log.trace("leaving");
		return ret;
	}

	/**
	 * Fills the return value with the widget list from the homepage model, filtered by the
	 * parameter "type" = "1". A null result counts as a load failure, and the return value's
	 * widgets are then left untouched.
	 */
	private void getWidgets(OAuthGadgetsCommandReturnValue ret) {
		log.trace("entering");
		try {
			FilterTO filter = new FilterTO();
			filter.getParameters().put("type", "1");

			List<WidgetTO> widgets = homepageModelService.getWidgets(filter);
			if (widgets == null) {
				ret.setErrorMessage("Could not load the widget-IDs. Please check the server logs for more information.");
				return;
			}
			ret.setWidgets(widgets);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not load the widgets. Reason: "
					+ e.getMessage());
		}
		log.trace("leaving");
	}

	/**
	 * Purges all tokens and then logs the change with the command's own log info. A failure in
	 * either call replaces the error message.
	 */
	private void purgeTokens(OAuthGadgetsCommandReturnValue ret) {
		log.trace("entering");
		try {
			newsOauth2ConsumerService.purgeAllTokens();
			applicationLoggingService.logChanges(command.getLogDescription(),
					command.getLogUser(), new Date(), command.getLogComment(),
					command.getLogInfo());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not purge the tokens. Reason: "
					+ e.getMessage());
		}
		log.trace("leaving");
	}

	/**
	 * Each entry is handled in its own try block, so one failed deletion does not stop the rest,
	 * and each failure adds its own <br>-prefixed line. A false result from the service means the
	 * item was not found. A successful deletion is logged with an item-specific info text in place
	 * of the command's log info. Entries that are not a provider, client or binding are skipped
	 * silently.
	 */
	private void deleteOAuth(List<OAuthTO> oauths,
			OAuthGadgetsCommandReturnValue ret) {
		log.trace("entering (" + oauths + ")");

		try {
			for (OAuthTO o : oauths) {
				if (o instanceof OAuthProviderTO) {
					OAuthProviderTO provider = (OAuthProviderTO) o;
					try {
						boolean result = newsOauth2ConsumerService
								.deleteProvider(provider.getName());
						if (result)
							applicationLoggingService.logChanges(
									command.getLogDescription(),
									command.getLogUser(), new Date(),
									command.getLogComment(),
									"Deleted Provider '" + provider.getName()
											+ "'.");
						else {
							log.trace("MBean returned " + result);
							ret.setErrorMessage(ret.getErrorMessage()
									+ "<br>Provider '" + provider.getName()
									+ "' does not exist.");
						}
					} catch (Exception e) {
						// Exceptions from a single deletion are logged only at trace level, and
						// the user sees a fixed hint instead of the exception text.
						log.trace(e.getMessage(), e);
						ret.setErrorMessage(ret.getErrorMessage()
								+ "<br>Could not delete provider '"
								+ provider.getName()
								+ "'. Check that there are no clients still registered to that provider.");
					}

				} else if (o instanceof OAuthClientTO) {
					OAuthClientTO client = (OAuthClientTO) o;
					try {
						boolean result = newsOauth2ConsumerService
								.deleteClient(client.getName());
						if (result)
							applicationLoggingService.logChanges(
									command.getLogDescription(),
									command.getLogUser(), new Date(),
									command.getLogComment(), "Deleted Client '"
											+ client.getName() + "'.");
						else {
							log.trace("MBean returned " + result);
							ret.setErrorMessage(ret.getErrorMessage()
									+ "<br>Client '" + client.getName()
									+ "' does not exist.");
						}
					} catch (Exception e) {
						log.trace(e.getMessage(), e);
						ret.setErrorMessage(ret.getErrorMessage()
								+ "<br>Could not delete client '"
								+ client.getName()
								+ "'. Check that there are no gadgets still bound to that client.");
					}

				} else if (o instanceof OAuthBindingTO) {
					OAuthBindingTO binding = (OAuthBindingTO) o;
					try {
						boolean result = newsOauth2ConsumerService
								.unbindGadget(binding.getWidgetId(),
										binding.getServiceName());
						if (result)
							applicationLoggingService.logChanges(
									command.getLogDescription(),
									command.getLogUser(), new Date(),
									command.getLogComment(), "Unbound Gadget '"
											+ binding.getWidgetId()
											+ "' in service '"
											+ binding.getServiceName() + "'.");
						else {
							log.trace("MBean returned " + result);
							ret.setErrorMessage(ret.getErrorMessage()
									+ "<br>Binding of '"
									+ binding.getWidgetId()
									+ "' in service '" + binding.getServiceName()
									+ "' does not exist.");
						}
					} catch (Exception e) {
						log.trace(e.getMessage(), e);
						ret.setErrorMessage(ret.getErrorMessage()
								+ "<br>Could not unbind '"
								+ binding.getWidgetId() + "' in service '"
								+ binding.getServiceName() + "'. Reason: "
								+ e.getMessage());
					}

				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not delete the gadgets/providers/clients. Reason: "
					+ e.getMessage());
		}

		log.trace("leaving");
	}

	/**
	 * Registers a provider, client or binding depending on the runtime type of the object. Boolean
	 * flags are passed as strings, so true becomes "true". The change is logged after the type
	 * checks even when the object matched none of the three types.
	 */
	private void addOauth(OAuthTO o, OAuthGadgetsCommandReturnValue ret) {
		log.trace("entering");
		try {
			if (o instanceof OAuthProviderTO)
				newsOauth2ConsumerService
						.registerProvider(
								o.getName(),
								((OAuthProviderTO) o).getClientAuth(),
								((OAuthProviderTO) o).isAuthHeader() + "",
								((OAuthProviderTO) o).isUrlParam() + "",
								((OAuthProviderTO) o).getAuthUrl(),
								((OAuthProviderTO) o).getTokenUrl());
			else if (o instanceof OAuthClientTO)
				newsOauth2ConsumerService
						.registerClient(o.getName(),
								((OAuthClientTO) o).getProviderName(),
								((OAuthClientTO) o).getCtype(),
								((OAuthClientTO) o).getGrantType(),
								o.getClient_id(), o.getClient_secret(),
								o.getRedirect_uri(),
								((OAuthClientTO) o).getAllowedDomains());
			else if (o instanceof OAuthBindingTO)
				newsOauth2ConsumerService.bindGadget(
						((OAuthBindingTO) o).getWidgetId(),
						((OAuthBindingTO) o).getServiceName(),
						((OAuthBindingTO) o).getClientName(),
						((OAuthBindingTO) o).isAllowModuleOverride() + "");
			applicationLoggingService.logChanges(command.getLogDescription(),
					command.getLogUser(), new Date(), command.getLogComment(),
					command.getLogInfo());
		} catch (RuntimeMBeanException e) {
			if(e.getCause() != null){
				ret.setErrorMessage("Could not add " + o + ". Reason: "
						+ e.getCause().getMessage());
			} else {
				ret.setErrorMessage("Could not add " + o + ". Reason: "
						+ e.getMessage());
			}
			
			log.error(e.getMessage(), e);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not add " + o + ". Reason: "
					+ e.getMessage());
		}

		log.trace("leaving");
	}

	/**
	 * Reads the filter's "type", "name" and "ProviderName" parameters and hands them to the
	 * matching search. A missing ProviderName becomes "". An unknown type adds no items and no
	 * error.
	 */
	@SuppressWarnings("boxing")
	private void submitFilterFields(FilterTO filterTO, int pageSize, int page,
			OAuthGadgetsCommandReturnValue ret) {
		log.trace("entering (" + pageSize + ", " + page + ")");
		try {
			String type = filterTO.get("type");
			String name = filterTO.get("name");
			String providerName = filterTO.get("ProviderName");
			if (providerName == null)
				providerName = "";

			if (type.equals("provider")) {
				searchProviders(name, pageSize, page, ret);
			} else if (type.equals("client")) {
				searchClients(name, providerName, pageSize, page, ret);
			} else if (type.equals("gadget")) {
				// For gadgets, the name filter is passed as the widget id, the service name is
				// left empty, and the ProviderName value is passed in the client-name position.
				searchGadgets(name, "", providerName, pageSize, page, ret);
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not retrieve the items. Reason: "
					+ e.getMessage());
		}
		// The item count is logged on exit, so after a failure it shows how many items were added
		// before the exception.
		log.trace("leaving " + ret.getItems().size());
	}

	/**
	 * If a widget id or a service name is given, it looks up one binding directly. Otherwise it
	 * browses all bindings, optionally filtered by client name, using the given paging. Each
	 * binding is then linked both ways with its client, which is found through searchClients and
	 * so carries its provider as well.
	 */
	@SuppressWarnings("boxing")
	private void searchGadgets(String widgetId, String serviceName,
			String clientName, int pageSize, int page,
			OAuthGadgetsCommandReturnValue ret) {
		log.trace("entering(" + widgetId + ", " + clientName + ", " + pageSize
				+ ", " + page + ")");
		try {
			if ((widgetId != null && !widgetId.isEmpty())
					|| (serviceName != null && !serviceName.isEmpty())) {
				Map<String, String> map = newsOauth2ConsumerService
						.findGadgetBindingByWidgetId(widgetId, serviceName);
				OAuthBindingTO binding = parseBindingMap(map);

				// find client
				OAuthGadgetsCommandReturnValue r = new OAuthGadgetsCommandReturnValue();
				searchClients(binding.getClientName(), "", -1, -1, r);
				// If the client lookup fails or finds nothing, the binding is still returned
				// without a client. The browse branch below handles the same case differently and
				// skips the binding.
				if (r.getErrorMessage().isEmpty() && r.getItems().size() > 0) {
					// item found
					OAuthClientTO client = (OAuthClientTO) r.getItems().get(0);
					if (client == null) {
						log.error("Can't find client for binding " + binding);
						ret.setErrorMessage(ret.getErrorMessage()
								+ "<br>Can't find client for gadget-binding '"
								+ binding + "'");
						return;
					}
					binding.setClient(client);
					client.getBindings().add(binding);
				}

				ret.getItems().add(binding);
			} else {
				List<Map<String, String>> bindings = newsOauth2ConsumerService
						.browseGadgetBinding("", clientName == null ? ""
								: clientName, pageSize, page);
				// Clients are cached by name for the length of this call, so each distinct client
				// is looked up once. All bindings of the same client are added to the same client
				// object's binding list.
				Map<String, OAuthClientTO> clients = new HashMap<String, OAuthClientTO>();
				for (Map<String, String> map : bindings) {
					OAuthBindingTO binding = parseBindingMap(map);
					OAuthClientTO client = clients.get(binding.getClientName());
					if (client == null) {
						// find client
						OAuthGadgetsCommandReturnValue r = new OAuthGadgetsCommandReturnValue();
						searchClients(binding.getClientName(), "", -1, -1, r);
						if (r.getErrorMessage().isEmpty()
								&& r.getItems().size() > 0) {
							// item found
							client = (OAuthClientTO) r.getItems().get(0);
							clients.put(client.getName(), client);
						}
					}
					if (client == null) {
						log.error("Can't find client for binding " + binding);
						ret.setErrorMessage(ret.getErrorMessage()
								+ "<br>Can't find client for gadget-binding '"
								+ binding + "'");
						continue;
					}
					binding.setClient(client);
					client.getBindings().add(binding);
					ret.getItems().add(binding);
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not retrieve the gadget bindings. Reason: "
					+ e.getMessage());
		}
		log.trace("leaving");
	}

	@SuppressWarnings("boxing")
	private void searchClients(String clientName, String providerName,
			int pageSize, int page, OAuthGadgetsCommandReturnValue ret) {
		log.trace("entering(" + clientName + ", " + providerName + ", "
				+ pageSize + ", " + page + ")");
		try {
			if (clientName != null && !clientName.isEmpty()) {
				Map<String, String> m = newsOauth2ConsumerService
						.findClient(clientName);
				if (m != null) {
					OAuthClientTO client = parseClientMap(m);
					// find provider
					OAuthGadgetsCommandReturnValue r = new OAuthGadgetsCommandReturnValue();
					// The paging values are irrelevant here because a provider name is given,
					// which makes searchProviders do a direct lookup.
					searchProviders(client.getProviderName(), 0, 0, r);
					if (r.getErrorMessage().isEmpty()
							&& r.getItems().size() > 0) {
						// item found
						OAuthProviderTO provider = (OAuthProviderTO) r
								.getItems().get(0);
						provider.getClients().add(client);
						client.setProvider(provider);
					} else {
						String error = "Could not fetch provider for client "
								+ clientName;
						log.info(error);
						ret.setErrorMessage(ret.getErrorMessage() + "<br>"
								+ error);
					}
					ret.getItems().add(client);
				}
			} else {
				List<Map<String, String>> clients = new ArrayList<Map<String, String>>();
				// Exact paging is used only when both values are positive. Any other values, such
				// as -1, fetch every page.
				if (pageSize > 0 && page > 0)
					clients = newsOauth2ConsumerService.browseClient(
							providerName == null ? "" : providerName, pageSize,
							page);
				else {
					// Requests pages of 20 starting at page 1 until a page comes back with fewer
					// than 20 entries. For example, 45 clients take pages 1, 2 and 3 (20, 20 and 5
					// entries). Exactly 40 clients need a third request that returns an empty
					// page.
					List<Map<String, String>> temp = new ArrayList<Map<String, String>>();
					int i = 1;
					while (temp != null) {
						temp = newsOauth2ConsumerService.browseClient(
								providerName == null ? "" : providerName, 20, i);
						i++;
						clients.addAll(temp);
						if (temp.size() < 20)
							temp = null;
					}
				}

				// Providers are cached by name for this call, so each provider is fetched once and
				// a single provider object collects all of its clients.
				HashMap<String, OAuthProviderTO> providers = new HashMap<String, OAuthProviderTO>();

				for (Map<String, String> m : clients) {
					OAuthClientTO client = parseClientMap(m);
					// find provider
					OAuthProviderTO provider = providers.get(client
							.getProviderName());
					if (provider == null) {
						OAuthGadgetsCommandReturnValue r = new OAuthGadgetsCommandReturnValue();
						searchProviders(client.getProviderName(), 0, 0, r);
						if (r.getErrorMessage().isEmpty()
								&& r.getItems().size() > 0) {
							// item found
							provider = (OAuthProviderTO) r.getItems().get(0);
							providers.put(provider.getName(), provider);
						}
					}

					// A client whose provider cannot be loaded is left out of the results, and an
					// error line names it, unlike the single-name lookup above, which still
					// returns the client.
					if (provider == null) {
						ret.setErrorMessage(ret.getErrorMessage()
								+ "<br>Could not load provider "
								+ client.getProviderName() + " for client '"
								+ client.getName() + "'.");
						continue;
					}

					provider.getClients().add(client);
					client.setProvider(provider);
					ret.getItems().add(client);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not find clients. Reason: "
					+ e.getMessage());
		}
		log.trace("leaving");
	}

	@SuppressWarnings("boxing")
	private void searchProviders(String name, int pageSize, int page,
			OAuthGadgetsCommandReturnValue ret) {
		log.trace("entering(" + name + ", " + pageSize + ", " + page + ")");
		try {
			if (name != null && !name.isEmpty()) {
				Map<String, String> m = newsOauth2ConsumerService
						.findProvider(name);
				// An unknown name returns null from the service and adds no item and no error,
				// which callers detect as an empty item list.
				if (m != null)
					ret.getItems().add(parseProviderMap(m));
			} else {
				List<Map<String, String>> providers = new ArrayList<Map<String, String>>();
				if (pageSize > 0 && page > 0)
					providers = newsOauth2ConsumerService.browseProvider(
							pageSize, page);
				else {
					List<Map<String, String>> temp = new ArrayList<Map<String, String>>();
					int i = 1;
					while (temp != null) {
						temp = newsOauth2ConsumerService.browseProvider(20, i);
						i++;
						providers.addAll(temp);
						if (temp.size() < 20)
							temp = null;
					}
				}
				for (Map<String, String> m : providers) {
					ret.getItems().add(parseProviderMap(m));
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not find providers. Reason: "
					+ e.getMessage());
		}
		log.trace("leaving");
	}

	/**
	 * Maps the service's string properties to a provider object. Boolean.parseBoolean turns a
	 * missing value, or anything other than "true" in any letter case, into false.
	 */
	private static OAuthProviderTO parseProviderMap(Map<String, String> map) {
		OAuthProviderTO ret = new OAuthProviderTO();

		ret.setClientAuth(map.get("clientAuth"));
		ret.setAuthHeader(Boolean.parseBoolean(map.get("authHeader")));
		ret.setTokenUrl(map.get("tokenUrl"));
		ret.setAuthUrl(map.get("authUrl"));
		ret.setName(map.get("name"));
		ret.setUrlParam(Boolean.parseBoolean(map.get("urlParam")));

		return ret;
	}

	/**
	 * Copies the binding properties, including the secure and plain URIs, which addOauth never
	 * sends to the service when it creates a binding.
	 */
	private static OAuthBindingTO parseBindingMap(Map<String, String> map) {
		OAuthBindingTO ret = new OAuthBindingTO();

		ret.setServiceName(map.get("serviceName"));
		ret.setAllowModuleOverride(Boolean.parseBoolean(map
				.get("allowModuleOverride")));
		ret.setClientName(map.get("clientName"));
		ret.setSecureUri(map.get("secureUri"));
		ret.setWidgetId(map.get("widgetId"));
		ret.setUri(map.get("uri"));

		return ret;
	}

	/**
	 * The service's camel-case keys, such as "redirectUri" and "clientSecret", are mapped to the
	 * underscore-named setters of the client object.
	 */
	private static OAuthClientTO parseClientMap(Map<String, String> map) {
		OAuthClientTO ret = new OAuthClientTO();

		ret.setRedirect_uri(map.get("redirectUri"));
		ret.setClient_id(map.get("clientId"));
		ret.setGrantType(map.get("grantType"));
		ret.setAllowedDomains(map.get("allowedDomains"));
		ret.setClient_secret(map.get("clientSecret"));
		ret.setName(map.get("name"));
		ret.setProviderName(map.get("providerName"));
		ret.setCtype(map.get("ctype"));

		return ret;
	}
}
