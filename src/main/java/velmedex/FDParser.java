/*
 * Reads a Fast Downward search log, one JSON object per line, and turns it into timed, undoable
 * events for the target handler's graph. Each parse call creates a new time handler, expansion
 * queue handler and global info handler. It attaches the queue and info handlers to the graph
 * before reading, and the time handler only after every line has been read. parseLine sends each
 * line, by its "act" field, either to a global handler or to a per-state handler that first gets
 * or creates the node for "state_id". Most handlers record EventExecutor pairs whose undo restores
 * what the trigger changed, using values saved in the executor's fields. At parse time they also
 * register static colour-map values, so colour ranges cover the whole file.
 */
package velmedex;

import velmedex.lib.LoggingInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import util.ProgramError;
import util.structure.Mint;

import visualizer.gsgm.EventExecutor;
import visualizer.gsgm.EventExecutorFactory;
import visualizer.gsgm.GlobalInfo;
import visualizer.gsgm.SearchNode;
import visualizer.gsgm.expansionqueue.AlternatingExpansionQueue;
import visualizer.gsgm.expansionqueue.ComparatorContaining;
import visualizer.gsgm.expansionqueue.ExpansionContaining;
import visualizer.gsgm.expansionqueue.ExpansionQueue;
import visualizer.gsgm.expansionqueue.ExpansionQueueComparatorFactory;
import visualizer.gsgm.expansionqueue.ExpansionQueueTieBreak;
import visualizer.handlers.DefaultExpansionQueueHandler;
import visualizer.handlers.DefaultGlobalInfoHandler;

class FDParser {
	/**
	 * Set at the start of each parse call; the event executors built while parsing keep using it
	 * when they are later triggered or undone.
	 */
	private FastDownwardHandler target;

	private FDTimeHandler timeHandler;
	private DefaultExpansionQueueHandler expansionQueueHandler;
	private DefaultGlobalInfoHandler giHandler;
	/**
	 * Counts lines that were not valid JSON or carried an unknown action; reset by each parse call
	 * and returned from it.
	 */
	private int failedLines = 0;

	/**
	 * One parser instance is reused for every line of every parse call.
	 */
	private final JSONParser parser = new JSONParser();

	/**
	 * Triggers nothing; its undo drops the current visit from the handler's visit stack.
	 */
	private final EventExecutor visitBacktracker = new EventExecutor() {
		@Override
		public void triggerEvent() {

		}

		@Override
		public void undoEvent() {
			target.backtrackVisitingNode();
		}
	};

	/**
	 * Returns the number of failed lines, so 0 means every line was understood. Each call replaces
	 * the handlers from any earlier call, so events from a previous file are no longer reachable
	 * through this parser.
	 */
	int parse(@NotNull File inputFile, @NotNull FastDownwardHandler handler) throws IOException {
		target = handler;
		timeHandler = new FDTimeHandler(target);
		expansionQueueHandler = new DefaultExpansionQueueHandler();
		target.getGraph().setExpansionQueueHandler(expansionQueueHandler);
		giHandler = new DefaultGlobalInfoHandler();
		target.getGraph().setGlobalInformationHandler(giHandler);
		failedLines = 0;
		LoggingInputStream loggedInput;
		InputStream input;
		//Allow GZIP compressed files
		if(inputFile.getAbsolutePath().endsWith(".gz")) {
			// Both branches wrap the raw file stream in the counting stream, so getTotalRead
			// counts bytes on disk. For a .gz file, progress is therefore measured in compressed
			// bytes, the same unit as inputFile.length().
			loggedInput = new LoggingInputStream(new FileInputStream(inputFile));
			input = new GZIPInputStream(loggedInput);
		} else {
			loggedInput = new LoggingInputStream(new FileInputStream(inputFile));
			input = loggedInput;
		}
		final long readableLength = inputFile.length();
		// A mutable holder is needed because the lambda below cannot assign a local; -1 means no
		// progress text has been printed yet.
		Mint percent = new Mint(-1);
		// Closing the reader closes the file, also when a line throws.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
			// Lines are read lazily, and the progress is updated after each line is handled.
			reader.lines().forEach(l -> {
				parseLine(l);
				// Example: after 512 KB of a 2048 KB file, 512/2048*100 gives 25.
				int per = (int) (loggedInput.getTotalRead().doubleValue() / readableLength * 100);
				// Progress is reprinted only when the whole percentage grows. The backspaces erase
				// the previous text: "Parsed 5%" is 9 characters and "Parsed 25%" is 10.
				if(per > percent.value()) {
					if(percent.value() > 9)
						System.out.print("\b\b\b\b\b\b\b\b\b\b");
					else if(percent.value() > -1)
						System.out.print("\b\b\b\b\b\b\b\b\b");
					System.out.print("Parsed "+per+"%");
					percent.set(per);
				}
			});
		}
		//Calculate the correct power bias for the file size
		int unitPower = 0;
		// Example: 5,000,000 bytes becomes 4882 after one division and 4 after two, so "4MB" is
		// printed; integer division drops the remainder. Because unitPower stops at 3, files of
		// 1024 GB or more still print in GB.
		long len = readableLength;
		while(len >= 1024 && unitPower < 3) {
			len /= 1024;
			++unitPower;
		}
		//Clear progress display
		if(percent.value() > 99)
			System.out.print("\b\b\b\b\b\b\b\b\b\b\b");
		else if(percent.value() > 9)
			System.out.print("\b\b\b\b\b\b\b\b\b\b");
		else if(percent.value() > -1)
			System.out.print("\b\b\b\b\b\b\b\b\b");
		//Report size
		System.out.print(len);
		switch(unitPower) {
			case 0: System.out.print("B");
				break;
			case 1: System.out.print("KB");
				break;
			case 2: System.out.print("MB");
				break;
			case 3: System.out.print("GB");
				break;
			default:
				// Unreachable, because the loop above caps unitPower at 3.
				throw new ProgramError("Unknown ten potency (should never happen)");
		}
		// For a .gz file, the size shown is that of the compressed file, not of the data inside
		// it.
		if(inputFile.getAbsolutePath().endsWith(".gz"))
			System.out.print(" (compressed data)");
		System.out.println(" parsed");
		if(failedLines == 0)
			System.out.println("File parsed successfully");
		// The graph gets the time handler only now, after every event has been recorded into it.
		target.getGraph().setTimeEventHandler(timeHandler);
		return failedLines;
	}

	private void parseLine(String line) {
		JSONObject obj;
		try {
			// A line that is not valid JSON is reported, counted and skipped; the following lines
			// are still parsed.
			obj = (JSONObject) parser.parse(line);
		} catch(ParseException e) {
			System.out.println("Failed to parse line: "+line);
			e.printStackTrace();
			++failedLines;
			return;
		}
		String action = (String) obj.get("act");
		switch(action) {
			//Case for generated operators (useful information, irrespective of graph events)
			case "gen_ops":
				handleGeneratedOps(obj);
				break;
			//Case for plan found
			case "plan_found":
				handlePlanFound(obj);
				break;
			case "evaluated_heuristics":
				handleHeuristicEvaluation(obj);
				break;
			case "evaluated_trivial":
				handleTrivialEvaluation(obj);
				break;
			case "open_list_sorting":
				handleExpansionQueueSortOrder((JSONArray) obj.get("key_list"));
				break;
			case "boost_preferred":
				handleBoostPreferred(obj);
				break;
			case "preferred_heuristics":
				handlePreferredHeuristicsReport(obj);
				break;
			case "extra_heuristics":
				handleExtraHeuristics(obj);
				break;
			case "main_heuristic":
				handleMainHeuristic(obj);
				break;
			case "begin_group":
				// Groups are opened with a timestamp and closed without one; the time handler
				// pairs each end with the group begun before it.
				timeHandler.startEventGroup(((Long) obj.get("ts")).intValue());
				break;
			case "end_group":
				timeHandler.endEventGroup();
				break;
			//Case for taking action on search nodes
			default:
				//Get or create the node represented by the state id
				int stateId = ((Long) obj.get("state_id")).intValue();
				boolean hadNode = target.hasNode(stateId);
				SearchNode node = target.getNode(stateId);
				//Delegate further processing to specific handlers
				switch(action) {
					case "expanded_states":
						handleExpandedState(node, obj);
						break;
					case "reopened_states":
						handleReopenedState(node, obj);
						break;
					case "evaluated_states":
						handleEvaluatedState(node, obj);
						break;
					case "generated_states":
						handleGeneratedStates(node, obj);
						break;
					case "dead_end_state":
						handleDeadEnd(node, obj);
						break;
					case "state_update":
						handleStateUpdate(node, obj);
						break;
					default:
						System.out.println("Got unknown action: " + action);
						++failedLines;
						//If the node did not exist before but the action is invalid, remove the node again
						if(!hadNode) {
							target.removeNode(stateId);
						}
				}
		}
	}

	/**
	 * Builds the expansion queue tree from a flat token list. Queue tokens push a new queue, key
	 * tokens add comparators to the queue on top, and "h_)" closes the top queue by attaching it
	 * to the one below or making it the root. Example: [h_ALTERNATING, h_(, h_SINGLE, h_(, h_ff,
	 * h_), h_)] pushes the alternating queue, then a tie-break queue that gets the ff comparator.
	 * The first ")" attaches that queue to the alternating one, and the second ")" makes the
	 * alternating queue the root.
	 */
	private void handleExpansionQueueSortOrder(JSONArray arr) {
		Stack<ExpansionQueue> queueStack = new Stack<>();
		ExpansionQueue root = null;
		for(Object obj : arr) {
			// Once the outermost queue is closed, any further token is rejected.
			if(root != null)
				throw new ProgramError("Faulty input, expansion queue continues after end");
			switch ((String) obj) {
				case "h_SINGLE":
				case "h_TIE_BREAKING":
					queueStack.push(new ExpansionQueueTieBreak(false));
					break;
				case "h_SINGLE_BOOSTED":
				case "h_TIE_BREAKING_BOOSTED":
					queueStack.push(new ExpansionQueueTieBreak(true));
					break;
				case "h_ALTERNATING":
					queueStack.push(new AlternatingExpansionQueue(target, false));
					break;
				case "h_ALTERNATING_BOOSTED":
					queueStack.push(new AlternatingExpansionQueue(target, true));
					break;
				// Opening parentheses carry no information; nesting comes from the pushes and the
				// closing tokens.
				case "h_(":
					break;
				case "h_)":
					if (queueStack.size() == 1)
						root = queueStack.pop();
					else {
						ExpansionQueue top = queueStack.pop();
						((ExpansionContaining)queueStack.peek()).addSubQueue(top);
					}
					break;
				// Insertion order adds a comparator but no data key, so no value needs to be
				// stored per state for it.
				case "h_INSERTION_ORDER":
					((ComparatorContaining) queueStack.peek()).addComparator(ExpansionQueueComparatorFactory.insertionOrderComparer());
					break;
				// The g key is stored as "g", without the h_ prefix, matching how
				// handleStateUpdate stores h_g values. It is not added as a colour-map selector
				// here.
				case "h_g":
					((ComparatorContaining) queueStack.peek()).addComparator(ExpansionQueueComparatorFactory.keyComparer("g", true));
					((ComparatorContaining) queueStack.peek()).addDataKey("g");
					break;
				// Any other token is taken as a heuristic key with its h_ prefix kept, and it
				// becomes a colour-map selector as well.
				default:
					target.addColorMapSelector((String) obj);
					((ComparatorContaining) queueStack.peek()).addComparator(ExpansionQueueComparatorFactory.keyComparer((String) obj, true));
					((ComparatorContaining) queueStack.peek()).addDataKey((String) obj);
			}
		}
		// The assert is checked only when assertions are enabled; otherwise whatever root holds is
		// installed.
		assert root != null;
		expansionQueueHandler.setExpansionQueue(root);
	}

	private void handlePreferredHeuristicsReport(JSONObject obj) {
		//We put preferred and extra heuristics together, so we can simply invoke the extra_heuristics handler
		handleExtraHeuristics(obj);
	}

	/**
	 * The value of "target" becomes the colour selector through toString, whatever its JSON type.
	 */
	private void handleMainHeuristic(JSONObject obj) {
		target.setColorSelector(obj.get("target").toString());
	}

	private void handleExtraHeuristics(JSONObject obj) {
		((JSONArray) obj.get("key_list")).forEach(o -> target.addColorMapSelector((String) o));
	}

	/**
	 * The amount is read once, at parse time. The queue is looked up when the event fires, and
	 * undo applies the same amount negated.
	 */
	private void handleBoostPreferred(JSONObject obj) {
		int amount = ((Long) obj.get("count")).intValue();
		timeHandler.addEvent(((Long) obj.get("ts")).intValue(), new EventExecutor() {
			@Override
			public void triggerEvent() {
				expansionQueueHandler.getExpansionQueue().boostPreferred(amount);
			}

			@Override
			public void undoEvent() {
				expansionQueueHandler.getExpansionQueue().boostPreferred(-amount);
			}
		});
	}

	//All specific handlers
	private void handleExpandedState(SearchNode node, JSONObject obj) {
		// "expanded_states" sets the node's status to VISITED, while "evaluated_states" below sets
		// EXPANDED.
		int ts = ((Long) obj.get("ts")).intValue();
		// The same number goes to the node and to the colour map's range.
		int event = timeHandler.getNumberOfEvents();
		// The queue visit comes first: it picks its sub queue by the states visited before this one.
		timeHandler.addEvent(ts, EventExecutorFactory.updateCombiner(
				EventExecutorFactory.expansionQueueVisit(expansionQueueHandler.getExpansionQueue(), Integer.toString(node.getId())),
				EventExecutorFactory.incrementUpdater(node, SearchNode.StateInteractions.VISITED, 1),
				EventExecutorFactory.statusUpdater(node, ts, SearchNode.Status.VISITED),
				visitBacktracker,
				EventExecutorFactory.infoSetter(node, ts, "Visited-at-event", Integer.toString(event)),
				EventExecutorFactory.infoSetter(node, ts, "Visited-at-ts", obj.get("ts").toString()),
				EventExecutorFactory.globalInfoIncrementer(giHandler.getGlobalInfo(), "Visited states", 2, 1)));
		// Registered at parse time whether or not the event is ever triggered, so the colour range
		// spans every expansion in the file.
		target.addColorMapStaticValue("Visited-at-event", event);
		target.addColorMapStaticValue("Visited-at-ts", Integer.parseInt(obj.get("ts").toString()));
	}

	/**
	 * A reopening records its event number and timestamp under the Evaluated-at keys, the same
	 * keys an evaluation uses.
	 */
	private void handleReopenedState(SearchNode node, JSONObject obj) {
		int ts = ((Long) obj.get("ts")).intValue();
		int event = timeHandler.getNumberOfEvents();
		timeHandler.addEvent(ts, EventExecutorFactory.updateCombiner(
				EventExecutorFactory.incrementUpdater(node, SearchNode.StateInteractions.REOPENED, 1),
				// Undone after the status: restoring VISITED pushes a visit again, which this takes off.
				visitBacktracker,
				EventExecutorFactory.statusUpdater(node, ts, SearchNode.Status.REOPENED),
				EventExecutorFactory.expansionQueueReopen(expansionQueueHandler.getExpansionQueue(), Integer.toString(node.getId()),
						((Long) obj.get("preferred")).intValue() == 1),
				EventExecutorFactory.infoSetter(node, ts, "Evaluated-at-event", Integer.toString(event)),
				EventExecutorFactory.infoSetter(node, ts, "Evaluated-at-ts", obj.get("ts").toString()),
				EventExecutorFactory.globalInfoIncrementer(giHandler.getGlobalInfo(), "Reopened states", 2, 1)));
		target.addColorMapStaticValue("Evaluated-at-event", event);
		target.addColorMapStaticValue("Evaluated-at-ts", Integer.parseInt(obj.get("ts").toString()));
	}

	private void handleEvaluatedState(SearchNode node, JSONObject obj) {
		int ts = ((Long) obj.get("ts")).intValue();
		int event = timeHandler.getNumberOfEvents();
		// The queue expansion is told whether the state is preferred; the "preferred" field must
		// be present, with 1 meaning preferred.
		timeHandler.addEvent(ts, EventExecutorFactory.updateCombiner(
				EventExecutorFactory.incrementUpdater(node, SearchNode.StateInteractions.EXPANDED, 1),
				EventExecutorFactory.statusUpdater(node, ts, SearchNode.Status.EXPANDED),
				EventExecutorFactory.expansionQueueExpand(expansionQueueHandler.getExpansionQueue(), Integer.toString(node.getId()),
						((Long) obj.get("preferred")).intValue() == 1),
				EventExecutorFactory.infoSetter(node, ts, "Evaluated-at-event", Integer.toString(event)),
				EventExecutorFactory.infoSetter(node, ts, "Evaluated-at-ts", obj.get("ts").toString()),
				EventExecutorFactory.globalInfoIncrementer(giHandler.getGlobalInfo(), "Evaluated states", 2, 1)));
		target.addColorMapStaticValue("Evaluated-at-event", event);
		target.addColorMapStaticValue("Evaluated-at-ts", Integer.parseInt(obj.get("ts").toString()));
	}

	/**
	 * The increment is the reported count, not 1, because one line can stand for several heuristic
	 * calculations.
	 */
	private void handleHeuristicEvaluation(JSONObject obj) {
		int ts = ((Long) obj.get("ts")).intValue();
		timeHandler.addEvent(ts, EventExecutorFactory.globalInfoIncrementer(giHandler.getGlobalInfo(), "Heuristics calculated", 2, ((Long) obj.get("count")).intValue()));
	}

	private void handleTrivialEvaluation(JSONObject obj) {
		int ts = ((Long) obj.get("ts")).intValue();
		timeHandler.addEvent(ts, EventExecutorFactory.globalInfoIncrementer(giHandler.getGlobalInfo(), "Trivial Evaluations",
				Integer.MAX_VALUE, ((Long) obj.get("count")).intValue()));
	}

	private void handleGeneratedOps(JSONObject obj) {
		int count = ((Long) obj.get("count")).intValue();
		int ts = ((Long) obj.get("ts")).intValue();
		timeHandler.addEvent(ts, EventExecutorFactory.globalInfoIncrementer(giHandler.getGlobalInfo(), "Operators generated", 3, count));
	}

	/**
	 * Records the child as a lazy child keyed by its operator string, not as a node of its own.
	 */
	private void handleGeneratedStates(SearchNode node, JSONObject obj) {
		int ts = ((Long) obj.get("ts")).intValue();
		//Add the child to the node that has generated it, if it hasn't been already
		timeHandler.addEvent(ts, EventExecutorFactory.updateCombiner(
				new EventExecutor() {
					// Set to false when the child already existed at trigger time, so undo does
					// not remove a child that this event did not add.
					boolean remove = true;
					int noteID;
					@Override
					public void triggerEvent() {
						if(!node.hasLazyChild((String) obj.get("op"))) {
							node.addLazyChild((String) obj.get("op"));
							// The note id is kept so that undo removes exactly this note.
							noteID = node.createNote("[" + ts + "] added (lazy) child: " + obj.get("op"));
						} else {
							remove = false;
						}
					}

					@Override
					public void undoEvent() {
						if(remove) {
							node.removeLazyChild((String) obj.get("op"));
							node.removeNote(noteID);
						}
					}
				},
				EventExecutorFactory.globalInfoIncrementer(giHandler.getGlobalInfo(), "Calculated (not unique) states", 2, 1)));
	}

	private void handleDeadEnd(SearchNode node, JSONObject obj) {
		int ts = ((Long) obj.get("ts")).intValue();
		timeHandler.addEvent(ts, EventExecutorFactory.updateCombiner(
				EventExecutorFactory.incrementUpdater(node, SearchNode.StateInteractions.DEAD_END, 1),
				EventExecutorFactory.statusUpdater(node, ts, SearchNode.Status.DEAD_END),
				EventExecutorFactory.globalInfoIncrementer(giHandler.getGlobalInfo(), "Dead ends", 2, 1),
				EventExecutorFactory.expansionQueueDeadEnd(expansionQueueHandler.getExpansionQueue(), Integer.toString(node.getId()))));
	}

	/**
	 * One line can yield several events at the same timestamp, recorded in this order: state, g,
	 * real_g, new parent, then each h_ key.
	 */
	private void handleStateUpdate(SearchNode node, JSONObject obj) {
		int ts = ((Long) obj.get("ts")).intValue();
		//Update state, if necessary
		if(obj.containsKey("state")) {
			timeHandler.addEvent(ts, new EventExecutor() {
				Map<String, String> memState;
				@Override
				public void triggerEvent() {
					// The previous variables are copied before clearing, so undo can rebuild the
					// state the node had before this event.
					memState = node.cloneState();
					node.clearState();
					//Extract state data
					((JSONObject) obj.get("state")).forEach((key, value) -> node.addStateVar((String) key, (String) value));
				}

				@Override
				public void undoEvent() {
					node.clearState();
					memState.forEach(node::addStateVar);
				}
			});
		}
		if(obj.containsKey("g")) {
			timeHandler.addEvent(ts, EventExecutorFactory.infoSetter(node, ts, "g", obj.get("g").toString()));
			// Registered at parse time, so every g in the file counts toward the colour range,
			// even before its event fires.
			target.addColorMapStaticValue("g", Integer.parseInt(obj.get("g").toString()));
		}
		if(obj.containsKey("real_g")) {
			timeHandler.addEvent(ts, EventExecutorFactory.infoSetter(node, ts, "real_g", obj.get("real_g").toString()));
			target.addColorMapStaticValue("real_g", Integer.parseInt(obj.get("real_g").toString()));
		}
		//We need to add the parent state if it was missing
		//Also, update the queued action if none is set yet or the node was reopened
		if(obj.containsKey("new_parent")) {
			timeHandler.addEvent(ts, new EventExecutor() {
				//Preserved from triggerEvent for undo consistency
				int noteId;
				String prevAction;
				String prevParent;
				boolean actionUpdated;
				String oldEdgeCost;
				int parent;
				boolean parentAdded;
				@Override
				public void triggerEvent() {
					//Always update edge cost, even if there is an edge already present (could change cost therein)
					JSONArray parentTuple = (JSONArray) obj.get("new_parent");
					parent = ((Long) parentTuple.get(0)).intValue();
					String transitionOpDesc = (String) parentTuple.get(1);
					// The old cost is saved before overwriting, so undo puts back the cost the
					// edge had before this update.
					oldEdgeCost = target.getEdge(parent, node.getId()).getInfo("Cost");
					String edgeCost = parentTuple.get(2).toString();
					target.getEdge(parent, node.getId()).setInfo("Cost", edgeCost);
					// A parent is added only if it is new and is not the node itself, so a
					// self-loop never becomes a parent link.
					parentAdded = !node.hasParent(parent) && node.getId() != parent;
					if(parentAdded) {
						node.addParent(parent, transitionOpDesc);
						noteId = node.createNote("[" + ts + "] Added parent " + parent + " using op " + transitionOpDesc);
						prevAction = expansionQueueHandler.getExpansionQueue().getAction(Integer.toString(node.getId()));
						prevParent = expansionQueueHandler.getExpansionQueue().getParent(Integer.toString(node.getId()));
						// The queue's action is replaced only when no parent is recorded yet or
						// when the node's status is REOPENED at trigger time. That status depends
						// on which earlier events have been replayed.
						if(prevParent == null || (node.getStatus() == SearchNode.Status.REOPENED)) {
							expansionQueueHandler.getExpansionQueue().setAction(Integer.toString(node.getId()),
									transitionOpDesc, Integer.toString(parent));
							actionUpdated = true;
						}
					}
				}

				@Override
				public void undoEvent() {
					// Only what triggerEvent added is taken back.
					if(parentAdded) {
						node.removeParent(parent);
						node.removeNote(noteId);
					}
					if(actionUpdated)
						expansionQueueHandler.getExpansionQueue().setAction(Integer.toString(node.getId()), prevAction, prevParent);
					// The edge cost is restored on every undo, because triggerEvent overwrites it
					// on every trigger.
					target.getEdge(parent, node.getId()).setInfo("Cost", oldEdgeCost);
				}
			});
		}
		//We need to fetch the expansion queue and do some cross updates to the data
		obj.forEach((key, val) -> {
			// Any key beginning with h_ counts as a heuristic value, so new heuristics need no
			// change here.
			if(((String) key).startsWith("h_")) {
				// For h_g the value is read from the "g" field and kept under "g", so a line
				// carrying h_g must also carry g.
				String metric = key.equals("h_g") ? "g" : (String) key;
				timeHandler.addEvent(ts, EventExecutorFactory.updateCombiner(
						EventExecutorFactory.infoSetter(node, ts, metric, obj.get(metric).toString()),
						new EventExecutor() {
							Integer oldVal;

							@Override
							public void triggerEvent() {
									// oldVal can be null when the state had no value for this
									// metric, and undo writes that null back.
									oldVal = expansionQueueHandler.getExpansionQueue().get(Integer.toString(node.getId()), metric);
									expansionQueueHandler.getExpansionQueue().set(Integer.toString(node.getId()), metric,
											((Long) obj.get(metric)).intValue());
								}

							@Override
							public void undoEvent() {
								expansionQueueHandler.getExpansionQueue().set(Integer.toString(node.getId()), metric,
										oldVal);
							}
						}));
				// Like the other static values, this is registered at parse time, once for each h_
				// key on the line.
				target.addColorMapStaticValue(metric, Integer.parseInt(obj.get(metric).toString()));
			}
		});
	}

	/**
	 * Highlights the plan path and writes the plan text and cost into the global info, saving the
	 * previous entries for undo.
	 */
	private void handlePlanFound(JSONObject obj) {
		timeHandler.addEvent(((Long) obj.get("ts")).intValue(), new EventExecutor() {
			String oldPlan;
			String oldPlanCost;
			List<String> nodeIds;
			GlobalInfo globalInfo = giHandler.getGlobalInfo();
			@Override
			public void triggerEvent() {
				// Ids are turned into strings because the path highlight and the node lookups work
				// with string ids.
				nodeIds = ((JSONArray) obj.get("state_ids")).stream().mapToInt(o -> ((Long) o).intValue()).boxed()
						.map(i -> Integer.toString(i)).collect(Collectors.toList());
				target.requestPathHighlight(nodeIds);
				//Save and update the string representation of the best plan
				oldPlan = globalInfo.getContent("Best plan", 1);
				StringBuilder plan = new StringBuilder();
				// There is one label for each consecutive pair of states. Example: ids [0, 4, 9]
				// give the labels of edges 0→4 and 4→9, so a single-state plan gives an empty
				// text.
				for(int i = 0; i < nodeIds.size() - 1; ++i) {
					plan.append(target.getEdge(Integer.parseInt(nodeIds.get(i)), Integer.parseInt(nodeIds.get(i+1))).getLabel())
							.append("\n");
				}
				globalInfo.addContent("Best plan", plan.toString(), 1);
				//Update the plan cost data
				oldPlanCost = globalInfo.getContent("Plan cost", 0);
				// The cost is the "g" info of the last state, as set by the events replayed before
				// this one.
				globalInfo.addContent("Plan cost", target.getNode(Integer.parseInt(nodeIds.get(nodeIds.size() - 1))).getInfo("g"), 0);
			}

			@Override
			public void undoEvent() {
				// Undo clears the highlight to an empty path rather than restoring an earlier one.
				target.requestPathHighlight(new ArrayList<>());
				//Restore the old plan listing
				if(oldPlan != null)
					globalInfo.addContent("Best plan", oldPlan, 1);
				else
					globalInfo.removeContent("Best plan", 1);
				if(oldPlanCost != null)
					globalInfo.addContent("Plan cost", oldPlanCost, 0);
				else
					globalInfo.removeContent("Plan cost", 0);
			}
		});
	}

	/**
	 * Returns the time handler from the most recent parse call, or null if parse has not been
	 * called.
	 */
	FDTimeHandler getLastCreatedTimeHandler() {
		return timeHandler;
	}
}
