/*
 * Applies a tag command to a list of users through the profiles REST service, or, in DB mode,
 * gathers the users' existing tags. In REST mode, execute creates the REST service and reads the
 * REST user into fields. It then runs one of add, remove, replace or multiples lookup, picked by
 * the first non-empty input in that order. The add, remove and replace helpers return a failure
 * count, which execute turns into the success flag and an error prefix. findAllMultiplesOfTag
 * expands a tag name on a target into one copy per tagger from the profiles DB; lookup, replace
 * and remove all use it. Successful changes are written to the application log.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.rest.ProfilesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserTagCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserTagCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class UserTagCommandImpl implements Procedure<UserTagCommand, UserTagCommandReturnValue> {

	private final Log log = LogFactory.getLog(getClass());
	@Autowired
	private ApplicationModelService applicationModelService;
	@Autowired
	private ConfigurationService configurationService;
	@Autowired
	private ProfilesModelService profilesModelService;
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	/**
	 * Both fields are set at the start of each REST-mode execute. addTags, deleteTags, replaceTags
	 * and makeSureAllTagsHaveSourceKey read them and rely on that order.
	 */
	private ProfilesRestService restService;
	private MemberTO restUser;
	@Autowired @Qualifier("restServiceFactory")
	private RestServiceFactory rsf;
	
	@Override
	public UserTagCommandReturnValue execute(UserTagCommand command)
			throws SharedException {
		UserTagCommandReturnValue result = new UserTagCommandReturnValue();
		// DB mode never touches REST and reports only through setMultiples; success and error stay
		// at their defaults.
		if (!command.isLoadTagsFromDB()) {
			try {
				log.trace("In execute");
				restService = rsf.createProfilesRestService();
				
				List<MemberTO> users = command.getUsers();
				restUser = restService.getRESTUser();
				
				// Without a REST user, nothing is changed and the result keeps its default success
				// and error values.
				if (restUser != null) {
					int failures = 0;
					// Only the first non-empty list among add, remove and replace is processed.
					// For example, a command with both tags to add and tags to remove only adds.
					if (!command.getTagsToAdd().isEmpty()) {
						List<TagTO> tags = command.getTagsToAdd();
						failures += addTags(users, tags, command, result);
					} else if (!command.getTagsToRemove().isEmpty()) {
						List<TagTO> tags = command.getTagsToRemove();
						failures += deleteTags(users, tags, restUser, command, result);
					} else if (!command.getTagsToReplace().isEmpty()) {
						failures += replaceTags(users, command, result);
						
					} else if (command.getTagForMultiple() != null) {
						TagTO tag = command.getTagForMultiple();
						// The lookup returns early, skipping the success and failure bookkeeping
						// below.
						List<TagTO> multiples = findAllMultiplesOfTag(tag.getName(), tag.getTarget().getUid(), true);
						result.setMultiples(multiples);
						return result;
						
					}
					// failures counts the users whose REST call returned a non-empty string or whose
					// replacement threw, or one for a call made without users.
					result.setSuccess(failures == 0);
					// For example, with 3 users of whom 2 get error text back, failures is 2,
					// success is false, and the error reads "Operation failed for 2 users.
					// Detailed error message: " followed by the two texts.
					if (failures > 0) {
						result.setError("Operation failed for " + failures + " users. Detailed error message: "
								+ result.getError());
					}
				}

			} catch (Exception e) {
				// On an exception, success is never set and the error text is replaced rather than
				// appended.
				log.error(e.getMessage(), e);
				result.setError("ERROR: Couldn't execute the tag command. Detailed message: " + e.getMessage());
			}
		} else
			loadTagsFromDB(command.getUsers(), result);
		
		log.trace("Leaving execute");
		return result;
	}

	/**
	 * Tags are merged by name: a name found for several users appears once, carrying the TagTO of
	 * the last user that had it.
	 */
	private void loadTagsFromDB(List<MemberTO> users, UserTagCommandReturnValue result) {
		log.trace("entering getting tags");
		HashMap<String, TagTO> map = new HashMap<String, TagTO>();
		List<TagTO> allTags = new ArrayList<TagTO>();
		for (MemberTO user : users) {
			List<TagTO> tags = profilesModelService.getAllTagsForUser(user.getUuid());
			for (TagTO tag : tags)
				map.put(tag.getName(), tag);
		}
		allTags.addAll(map.values());
		result.setMultiples(allTags);
		log.trace("leaving");
	}

	/**
	 * Builds one TagTO per tagger, with the source uid set to the tagger and the target uid set to
	 * targetKey. With addSource, the source becomes the full user found by profile key; if none is
	 * found, the copy keeps only the uid.
	 */
	private List<TagTO> findAllMultiplesOfTag(String tagName, String targetKey, boolean addSource) {
		List<TagTO> tempTagContainer = new ArrayList<TagTO>();
		List<String> taggers = profilesModelService.getTaggers(tagName, targetKey);
		HashMap<String, MemberTO> uuidUserMapping = new HashMap<String, MemberTO>();
		for (String tagger : taggers) {
			TagTO copy = new TagTO();
			copy.setName(tagName);
			copy.getSource().setUid(tagger);
			copy.getTarget().setUid(targetKey);
			// each tagger is looked up once in the DB and reused from the map afterwards
			if (addSource) {
				if (!uuidUserMapping.containsKey(tagger)) {
					List<MemberTO> tmp = profilesModelService.getUsers(profilesModelService.getUserDetails("profKey", tagger, true));
					// A tagger with no matching user is not put in the map, so it is queried again
					// if the tagger repeats.
					if (!tmp.isEmpty()) {
						uuidUserMapping.put(tagger, tmp.get(0));
						copy.setSource(tmp.get(0));
					}
				} else {
					copy.setSource(uuidUserMapping.get(tagger));
				}
			} 
			tempTagContainer.add(copy);
		}
		return tempTagContainer;
	}

	private int replaceTags(List<MemberTO> users, UserTagCommand command,
			UserTagCommandReturnValue result) {
		log.trace("entering");
		int failures = 0;
		for (MemberTO user : users) {
			log.trace("Taking care fo tags for user " + user);
			try {
				List<TagTO> tags = command.getTagsToReplace();
				// With the original owners kept, each tag is replaced by its per-tagger copies.
				// Each copy carries a new value with the new name and the copy's own source and
				// target, so every owner's tag is renamed under that owner. The command's tag
				// itself is not sent.
				if (command.isKeepOriginalOwnersWithReplace()) {
					List<TagTO> temp = new ArrayList<TagTO>();
					for (TagTO tag : tags) {
						List<TagTO> mult = findAllMultiplesOfTag(tag.getName(), user.getUuid(), false);
						for (TagTO t : mult) {
							TagTO newValue = new TagTO();
							newValue.setName(tag.getNewValue().getName());
							newValue.setSource(t.getSource());
							newValue.setTarget(t.getTarget());
							t.setNewValue(newValue);
						}
						temp.addAll(mult);
					}
					tags = temp;
				} else {
					// Otherwise the command's tags are sent with their new value's source set to
					// the REST user, followed by all their per-tagger copies as returned. This
					// setSource changes the command's own tags, so later users see the change too.
					List<TagTO> temp = new ArrayList<TagTO>(tags);
					for (TagTO tag : tags) {
						tag.getNewValue().setSource(restUser);
						temp.addAll(findAllMultiplesOfTag(tag.getName(), user.getUuid(), false));
					}
					tags = temp;
				}
				String current = restService.replaceTags(user.getUuid(), tags);
				if (!"".equals(current))  {
					failures++;
					log.trace("failure: " + current);
				} else {
					// For example, tags a to b and c to d give "a>b, c>d, " in the log text.
					String tagStringOld = "";
					for (TagTO tag : tags)
						tagStringOld = tagStringOld + tag.getName() + ">" + tag.getNewValue().getName() + ", ";
					applicationLoggingService.logChanges("User Management - Tags", command.getApplicationLogUser(),
							command.getApplicationLogDate(), command.getComment(), "Replaced tags " + tagStringOld + " for user " + user.getName());
				} 
			} 
			catch (Exception e) {
				// An exception counts the user as one failure but adds no text to the result's
				// error.
				failures++;
				log.error(e.getMessage(), e);
			}
		}
		return failures;
	}

	/**
	 * Tag sources are resolved once before the loop. With users, one REST call is made per user.
	 * With a null or empty user list, a single call is made with only the tags, counting at most
	 * one failure.
	 */
	private int addTags(List<MemberTO> users, List<TagTO> tags, UserTagCommand command, UserTagCommandReturnValue result) {
		int failures = 0;
		String tagString = "";
		tagString = makeSureAllTagsHaveSourceKey(tags);
		if (users != null && users.size() > 0) {
			for (MemberTO user : users) {
				log.trace("adding tags " + tags.toString() + " to " + user);
				String current = restService.addTags(user.getUuid(), tags);
				String loggingInformation = "Added tags \"" + tagString + "\" to user " + user;
				if (writeApplicationLogOrError(current, loggingInformation, result, command))
					failures++;
			}
		} else {
			String ret = restService.addTags(tags);
			tagString = "Added Tags \"" + tagString + "\"";
			if (writeApplicationLogOrError(ret, tagString, result, command))
				failures++;
		}
		return failures;
	}

	/**
	 * Returns the tag names joined with ", ", for example "a, b". Each tag's source is rewritten
	 * in place: a non-empty memberId resolved as a GUID gives the first matching user, and a
	 * missing memberId or no match gives the REST user.
	 */
	private String makeSureAllTagsHaveSourceKey(List<TagTO> tags) {
		String tagString = "";
		for (TagTO tag : tags) {
			tagString = tagString + 
					(tagString.isEmpty() ? "" : ", ") + tag.getName();
			if (tag.getSource() != null && tag.getSource().getMemberId() != null && !tag.getSource().getMemberId().isEmpty()) {
				List<String> guids = new ArrayList<String>();
				guids.add(tag.getSource().getMemberId());
				List<MemberTO> m = profilesModelService.getUsersFromGuids(guids);
				if (m != null && !m.isEmpty()) {
					tag.setSource(m.get(0));
					log.trace("Tag " + tag + ": " + tag.getSource());
				} else {
					tag.setSource(restUser);
					log.trace("Could not find user " + guids.get(0));
				}
			} else {
				log.trace("Tag " + tag + ": REST-User");
				tag.setSource(restUser);
			}
		}
		return tagString;
	}

	/**
	 * The restUser parameter holds the same value as the field and is used only in the trace text.
	 * Per user, each tag is expanded into its per-tagger copies on that user, so the sources
	 * resolved below reach only the call made without users.
	 */
	private int deleteTags(List<MemberTO> users, List<TagTO> tags, MemberTO restUser, 
			UserTagCommand command, UserTagCommandReturnValue result) {
		String tagString = "";
		int failures = 0;
		tagString = makeSureAllTagsHaveSourceKey(tags);
		if (users != null && users.size() > 0) {
			for (MemberTO user : users) {
				log.trace("removing tags " + tags.toString() + " from " + user.getName() 
						+ " with user " + restUser.getName());
				List<TagTO> tempTagContainer = new ArrayList<TagTO>();
				for (TagTO tag : tags) 
					tempTagContainer.addAll(findAllMultiplesOfTag(tag.getName(), user.getUuid(), false));
				String current = restService.deleteTags(user.getUuid(), tempTagContainer);
				String loggingInformation = "Removed tags \"" + tagString + "\" from user " + user.getName();
				
				if (writeApplicationLogOrError(current, loggingInformation, result, command))
					failures++;
			}
		} else {
			String current = restService.deleteTags(tags);
			String loggingInformation = "Removed tags \"" + tagString + "\" ";
			if (writeApplicationLogOrError(current, loggingInformation, result, command))
				failures++;
		}
		return failures;
	}

	private boolean writeApplicationLogOrError(String restServiceReturn, String loggingInformation,
			UserTagCommandReturnValue result, UserTagCommand command) {
		// An empty return string means success and writes an application-log entry. Any other text
		// is appended to the error with "<br>" and counts as a failure. A null return throws,
		// which reaches execute's catch.
		boolean isFailure = !restServiceReturn.equals("");
		if (isFailure)
			result.setError(result.getError() + restServiceReturn + "<br>");
		else
			applicationLoggingService.logChanges("User Management - Tags", command.getApplicationLogUser(),
				command.getApplicationLogDate(), command.getComment(), loggingInformation);
		return isFailure;
	}
	
	
}
