package shared.vk.data.fave;

/** Something that can be saved to favorites. */
public interface Favable {
}
