package net.sourceforge.jFuzzyLogic;

import java.io.File;

import com.fuzzylite.Engine;
import com.fuzzylite.imex.FclImporter;
import com.fuzzylite.rule.Rule;
import com.fuzzylite.rule.RuleBlock;

/**
 * STAND-IN for jFuzzyLogic's FIS, which no reachable registry serves: only the members
 * CreateFuzzy calls, handing the work on to jfuzzylite's FCL importer and engine.
 */
public class FIS {

	Engine engine;

	// Reads an FCL file; verbose is accepted for the caller's sake and not used.
	public static FIS load(String fileName, boolean verbose) throws Exception {

		FIS fis = new FIS();
		fis.engine = new FclImporter().fromFile(new File(fileName));
		return fis;
	}

	// Prints the rule set.
	public void chart() {

		// Unlike jFuzzyLogic's FIS, which draws charts of the variables, this stub prints rules.
		for (RuleBlock block : engine.getRuleBlocks())
			for (Rule rule : block.getRules())
				System.out.println(rule.getText());
	}

	public void setVariable(String name, double value) {

		engine.setInputValue(name, value);
	}

	public void evaluate() {

		engine.process();
	}

	public Variable getVariable(String name) {

		for (com.fuzzylite.variable.Variable variable : engine.variables())
			if (variable.getName().equals(name))
				return new Variable(variable);
		return null;
	}

	/**
	 * A variable of the loaded rule set.
	 */
	public static class Variable {

		com.fuzzylite.variable.Variable variable;

		Variable(com.fuzzylite.variable.Variable variable) {

			this.variable = variable;
		}

		// The value the last evaluate left: the crisp output for an output variable.
		public double getLatestDefuzzifiedValue() {

			return variable.getValue();
		}
	}

}
