// Stand-in of the CAD host program's class (not part of the plate module): a mesh, given by its
// vertices and edges.
package brinetro.object;

import brinetro.math.Vec3;

public class TriangleMesh extends Object3D {
	private final MeshVertex[] vertices;
	private final Edge[] edges;

	public static class Edge {
		public int v1, v2;
	}

	/** Each edge is a pair of vertex indices. */
	public TriangleMesh(Vec3[] vertices, int[][] edges) {
		this.vertices = new MeshVertex[vertices.length];
		for (int i = 0; i < vertices.length; i++) {
			this.vertices[i] = new MeshVertex(vertices[i]);
		}
		this.edges = new Edge[edges.length];
		for (int i = 0; i < edges.length; i++) {
			this.edges[i] = new Edge();
			this.edges[i].v1 = edges[i][0];
			this.edges[i].v2 = edges[i][1];
		}
	}

	public MeshVertex[] getVertices() {
		return vertices;
	}

	public Edge[] getEdges() {
		return edges;
	}
}
