package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for brigadier's command tree node: the root, a literal word or a typed argument. */
public class CommandNode<S> {
    private final String name;
    private final boolean literal;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    /**
     * One class serves as root, literal and argument node, told apart by the literal flag and a
     * null type; brigadier uses a subclass for each and also keeps redirects, forks and
     * suggestions, which this stub lacks.
     */
    private CommandNode(String name, boolean literal, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.literal = literal;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public static <S> CommandNode<S> root() {
        return new CommandNode<>("", false, null, null, s -> true);
    }

    public static <S> CommandNode<S> literal(String literal, Command<S> command, Predicate<S> requirement) {
        return new CommandNode<>(literal, true, null, command, requirement);
    }

    public static <S> CommandNode<S> argument(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        return new CommandNode<>(name, false, type, command, requirement);
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Adds a child; one with the same name is merged, as registering a command again does. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> grandchild : node.children.values()) existing.addChild(grandchild);
    }

    /** The literal child naming the next word if there is one, else the argument children. */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader reader) {
        String input = reader.getString();
        int start = reader.getCursor();
        int end = input.indexOf(' ', start);
        String word = input.substring(start, end < 0 ? input.length() : end);
        CommandNode<S> match = children.get(word);
        if (match != null && match.literal) return List.of(match);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : children.values()) {
            if (!child.literal) arguments.add(child);
        }
        return arguments;
    }

    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (literal) {
            String input = reader.getString();
            int end = start + name.length();
            if (!input.startsWith(name, start) || end < input.length() && input.charAt(end) != ' ') {
                throw CommandSyntaxException.at(reader, "Expected literal " + name);
            }
            reader.setCursor(end);
        } else {
            context.withArgument(name, type.parse(reader));
        }
        context.withNode(this);
    }
}
