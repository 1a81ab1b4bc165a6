package net.minecraft.commands.arguments;

import java.util.UUID;
import java.util.regex.Pattern;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's entity argument, as player(): one online player by name, UUID or selector. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final Pattern UUID_PATTERN =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Missing selector type");
            char type = reader.read();
            String error = switch (type) {
                case 's', 'p', 'r' -> null;
                // Always rejected here; Minecraft accepts @a narrowed to one player, as in
                // @a[limit=1].
                case 'a', 'e' -> "Only one entity is allowed, but the provided selector allows more than one";
                case 'n' -> "Only players may be affected by this command, but the provided selector includes entities";
                default -> "Unknown selector type '@" + type + "'";
            };
            if (error != null) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, error);
            }
            // Selector options in brackets are not read here, unlike Minecraft, which parses ones
            // such as @p[distance=..5].
            return new EntitySelector(type, null, null);
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (UUID_PATTERN.matcher(text).matches()) return new EntitySelector('u', null, UUID.fromString(text));
        if (text.isEmpty() || text.length() > 16) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid name or UUID");
        }
        return new EntitySelector('n', text, null);
    }
}
