/*
 * Runs a command by handing it to the Spring bean that handles it. execute reads the bean name
 * from the command class's CommandBean annotation and looks that bean up as a Procedure in the
 * application context. setApplicationContext stores that context, so Spring must call it before
 * any execute.
 */
package de.ralbevia.base.gwt.command.server;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("commandDispatcherService")
@Scope("singleton")
public class CommandDispatcherServiceImpl implements CommandDispatcherService, ApplicationContextAware {

	private ApplicationContext applicationContext;

	@SuppressWarnings("unchecked")
	public <P extends Command<R>, R extends CommandReturnValue>
		R execute(P procedure) throws SharedException {

		// the handling bean is named by the command's @CommandBean annotation
		String beanName = procedure.getClass().getAnnotation( CommandBean.class ).value();

		@SuppressWarnings("rawtypes")
		final Procedure commandBean = applicationContext.getBean(beanName, Procedure.class) ;

		return (R) commandBean.execute( procedure );
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

}
