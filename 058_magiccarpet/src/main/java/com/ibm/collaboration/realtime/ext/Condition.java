package com.ibm.collaboration.realtime.ext;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.expressions.AndExpression;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A condition element of an extension: its id and the core expressions under it (for example
 * <code>systemTest</code> or <code>test</code> elements), all of which must hold for the condition
 * to be met.
 */
public class Condition
{
	private static final Logger logger = Logger.getLogger(Condition.class.getPackage().getName());

	private final String id;

	private AndExpression expression;

	public Condition(IConfigurationElement element)
	{
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		try
		{
			expression = new AndExpression();
			for (IConfigurationElement child : element.getChildren())
				expression.add(ExpressionConverter.getDefault().perform(child));
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "invalid condition [" + id + "]", e); //$NON-NLS-1$ //$NON-NLS-2$
			expression = null;
		}
	}

	public String getId()
	{
		return id;
	}

	/**
	 * Evaluates the expressions now; an invalid or failing condition is not met.
	 */
	public boolean isMet()
	{
		if (expression == null)
			return false;
		try
		{
			return expression.evaluate(new EvaluationContext(null, new Object())) == EvaluationResult.TRUE;
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "failed to evaluate condition [" + id + "]", e); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}
}
