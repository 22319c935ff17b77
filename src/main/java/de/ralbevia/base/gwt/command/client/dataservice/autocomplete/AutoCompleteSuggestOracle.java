package de.ralbevia.base.gwt.command.client.dataservice.autocomplete;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.inject.Inject;

import de.ralbevia.base.gwt.command.shared.dataserviceapi.autocomplete.BaseAutoCompleteServiceAsync;

/**
 * Requests are delayed and collapsed, so fast typing results in only one server call.
 */
public class AutoCompleteSuggestOracle extends SuggestOracle
{

	private final BaseAutoCompleteServiceAsync autoCompleteService;
	private HasText textBoxElement;
	private Timer timer;

	@Inject
	public AutoCompleteSuggestOracle(BaseAutoCompleteServiceAsync autoCompleteService)
	{
		super();
		this.autoCompleteService = autoCompleteService;
	}

	@Override
	public void requestSuggestions(final Request request, final Callback callback)
	{
		// a new request cancels the pending one, so only the last input within the delay is sent
		if (timer != null)
		{
			timer.cancel();
		}
		timer = new Timer()
		{
			@Override
			public void run()
			{
				// queries starting with a wildcard are not sent
				if (!request.getQuery().matches("^[\\*\\?].*"))
				{
					autoCompleteService.getSuggestion(request, new AsyncCallback<Response>()
					{
						public void onFailure(Throwable caught)
						{
							// The suggest callback is not called on failure, so that request shows
							// no suggestions.
							caught.printStackTrace();
						}

						public void onSuccess(Response result)
						{
							// drop answers for text that has changed meanwhile
							if (textBoxElement != null && textBoxElement.getText().equals(request.getQuery()))
							{
								callback.onSuggestionsReady(request, result);
							}
						}

					});
				}

			}

		};

		// Delay in milliseconds; every new request restarts it.
		timer.schedule(500);

	}

	/**
	 * Until this is set, every server answer is dropped.
	 */
	public void setTextElement(HasText textElement)
	{
		this.textBoxElement = textElement;
	}

}
